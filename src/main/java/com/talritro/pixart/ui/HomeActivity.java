/*
 * Serves as a base activity holding shared helpers for the editor screens: it renders an edited
 * image to a PNG, asks for storage and camera permissions, opens the gallery, album and camera
 * screens, and picks a collage layout. A save runs as SaveImageTask: onPreExecute grabs the
 * frame's drawing cache and the sticker layer on the UI thread, doInBackground scales, merges and
 * writes them under the Pixart folder and registers the file with MediaStore, and onPostExecute
 * shows the result dialog and, if loaded, an interstitial. The helpers share the activity, prefs,
 * progress, interstitialAd, imageView and selectedPaths fields, so setActivity, initProgress and
 * loadInterstitialAd have to run before a save starts.
 */
package com.talritro.pixart.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talritro.pixart.R;
import com.talritro.pixart.collage.CollageFiveFragment;
import com.talritro.pixart.collage.CollageFourFragment;
import com.talritro.pixart.collage.CollageFragment;
import com.talritro.pixart.collage.CollageThreeImageFragment;
import com.talritro.pixart.collage.CollageTwoImageFragment;
import com.talritro.pixart.collage.ImageDisplayDialogFragment;
import com.talritro.pixart.progress.ProgressHelper;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.PrefsStore;
import com.stickers.StickerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class HomeActivity extends AppCompatActivity {

    /**
     * Created by loadInterstitialAd; onSaveDone reads it without a null check, so it must be set
     * before any save finishes.
     */
    InterstitialAd interstitialAd;
    /**
     * Image paths read by showCollageFragment, whose layout depends on how many there are (two to
     * five).
     */
    ArrayList<String> selectedPaths;
    /**
     * Same folder that saveBitmap writes into, built from the external storage root.
     */
    File pixartDir = new File(Environment.getExternalStorageDirectory(), "/Pixart/");
    PrefsStore prefs;
    /**
     * Holds the camera output target so it stays available after the capture activity returns.
     */
    Uri cameraImageUri;
    /**
     * Context used for intents, toasts, the content resolver and FileProvider; set by setActivity,
     * not derived from this.
     */
    Activity activity;
    private AlertDialog alertDialog;
    ProgressHelper progress;
    GPUImageView gpuImageView;
    /**
     * Receives the filtered picture in pip mode during SaveImageTask.onPreExecute.
     */
    ImageView imageView;

    // Scales to a height of at least 55% of dstHeight, keeping the given width/height ratio
    private Bitmap scaleBitmap(Bitmap bm, int maxHeight, int dstHeight, double wnd) {
        // Worked example: a 800x600 bitmap with maxHeight 1080 gives max(1080, 330) = 1080, and
        // width 800/600 × 1080 = 1440, so the result is 1440x1080, an upscale.
        maxHeight = (int) (Math.max(maxHeight, 0.55 * dstHeight));
        double maxWidth = wnd * maxHeight;
        bm = Bitmap.createScaledBitmap(bm, (int) (maxWidth), maxHeight, true);
        return bm;
    }

    /**
     * Scales only when either side is below its limit; with 1080 limits, 2000x1500 is returned
     * unchanged while 2000x900 becomes 2400x1080, because 900 < 1080 triggers scaleBitmap.
     */
    private Bitmap fitBitmapWithin(Bitmap bm, int dstWidth, int dstHeight, double wnd, double whnd, int maxHeight, int maxWidth) {

        if (dstWidth < maxWidth || dstHeight < maxHeight)
            return scaleBitmap(bm, maxHeight, dstHeight, wnd);
        else
            return bm;
    }

    /**
     * Must be called before saving or loading ads, since prefs is created here and both rely on
     * it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        prefs = new PrefsStore(activity);
    }

    /**
     * Only "coll" and "pe" start a task; any other mode leaves saveImageTask null and nothing is
     * saved.
     */
    public void saveImageByMode(StickerView stickerView, RelativeLayout rlFrameContent, String mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 102 marks the write-storage request; this branch only asks for
            // permission and does not start the save.
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            SaveImageTask saveImageTask=null;
            switch (mode) {
                case "coll":
                    saveImageTask = new SaveImageTask(stickerView, rlFrameContent, "coll");
                    break;

                case "pe":
                    saveImageTask = new SaveImageTask(stickerView, rlFrameContent, "pe");
                    break;

            }
            if (saveImageTask != null)
                saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Always uses "pip" mode, so onPreExecute first pulls the filtered picture from the GPU view
     * into imageView.
     */
    public void saveImageWithFilter(StickerView stickerView, RelativeLayout rlFrameContent, GPUImageView gpuImageView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            SaveImageTask saveImageTask = new SaveImageTask(stickerView, rlFrameContent, gpuImageView);
            saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on the thread pool: onPreExecute captures views on the UI thread, doInBackground only
     * handles the captured bitmaps, and onPostExecute returns to the UI thread to report.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null after a failed write, which onSaveDone takes as the error signal.
         */
        File outputFile;
        FrameLayout saveLayout;
        StickerView stickerView;
        RelativeLayout rlFrameContent;
        GPUImageView gpuImageView;
        /**
         * filterBitmap is the sticker layer and finalbitmap the frame's drawing cache, both filled
         * in onPreExecute before the background step reads them.
         */
        Bitmap filterBitmap = null, finalbitmap = null;
        String mode = "";

        public SaveImageTask(StickerView stickerView, RelativeLayout rlFrameContent, String mode) {
            this.stickerView = stickerView;
            this.rlFrameContent = rlFrameContent;
            this.mode = mode;
        }

        public SaveImageTask(StickerView stickerView, RelativeLayout rlFrameContent, GPUImageView gpuImageView) {
            this.stickerView = stickerView;
            this.rlFrameContent = rlFrameContent;
            this.gpuImageView = gpuImageView;
            this.mode = "pip";
        }

        protected Void saveBitmap(Void... params) {
            Bitmap image = finalbitmap;
            int w = image.getWidth();
            int h = image.getHeight();

            double wnd = (double) w * 1.0 / h; //width / height ratio
            double whnd = (double) h * 1.0 / w; //height / width ratio

            image = fitBitmapWithin(image, w, h, wnd, whnd, 1080, 1080);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (filterBitmap != null) {

                filterBitmap = fitBitmapWithin(filterBitmap, w, h, wnd, whnd, 1080, 1080); //same sizes with photo
                // The merged canvas takes the photo's size; the sticker layer is drawn after the
                // photo so it lands on top, anchored at the top-left corner.
                Bitmap bmOverlay = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(image, new Matrix(), null);
                canvas.drawBitmap(filterBitmap, 0, 0, null);

                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            } else
                image.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            try {
                File f = new File(Environment.getExternalStorageDirectory() + "/Pixart/");
                if (!f.exists())
                    f.mkdirs();

                // The file name comes from prefs.getMillis(), so the name depends on the value
                // that call returns.
                outputFile = new File(f, prefs.getMillis() + ".png");
                outputFile.setReadable(true);
                outputFile.setWritable(true);

                // try-with-resources closes the stream even when write throws, and the catch below
                // then clears outputFile.
                try (FileOutputStream fo = new FileOutputStream(outputFile)) {
                    fo.write(bytes.toByteArray());
                }
                // The file is registered with the gallery only after the write and close succeed.
                // An IOException skips this step and leaves no file to show.
                addToGallery(outputFile.getAbsolutePath());

            } catch (IOException e) {
                System.out.print("File Exception ...>>>... " + e.getMessage());
                // Nulling the file makes onSaveDone show the error toast instead of the result
                // dialog.
                outputFile = null;
            }
            return null;
        }

        protected void onSaveDone(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pixartDir.isDirectory())
                pixartDir.listFiles();

            // Dismisses the spinner shown in onPreExecute on both the success and the failure
            // path.
            progress.dismiss();
            if (outputFile != null)
                showResultDialog(outputFile.getAbsolutePath(), mode);
            else
                Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();

            // The ad is shown only if loading had already completed; otherwise this save shows no
            // ad.
            if (interstitialAd.isAdLoaded())
                interstitialAd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return saveBitmap(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveDone(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress.show();
            // The GPU view is made visible just long enough to read its filtered bitmap into
            // imageView, then hidden again.
            if (mode.equals("pip")) {
                gpuImageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
                gpuImageView.setVisibility(View.GONE);
            }

            // Enabling the cache before getDrawingCache lets the view build a bitmap of its
            // current contents; the returned bitmap belongs to the view.
            rlFrameContent.setDrawingCacheEnabled(true);
            rlFrameContent.setVisibility(View.VISIBLE);

            saveLayout = (FrameLayout) findViewById(R.id.fl_saveLayout);
            filterBitmap = stickerView.createBitmap();
            finalbitmap = rlFrameContent.getDrawingCache();
        }
    }

    public void openPicker(String which) {

        // Request code 101 marks the read-storage request; nothing is opened in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), 101);
        } else {

            // "pip", "col" and "pe" open GalleryActivity with the choice passed on as "which";
            // "alb" opens AlbumActivity.
            if (which.equals("pip") || which.equals("col") || which.equals("pe")) {

                Intent intent = new Intent(activity, GalleryActivity.class);
                intent.putExtra("which", which);
                startActivity(intent);
            } else if (which.equals("alb"))
                startActivity(new Intent(activity, AlbumActivity.class));

            // Runs after either branch, and also for an unmatched value, where no activity is
            // started.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public void showResultDialog(String outputFile, String mode) {
        FragmentManager fm = getSupportFragmentManager();
        final ImageDisplayDialogFragment dialogFragment = ImageDisplayDialogFragment.newInstance(outputFile);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialogFragment.setListener(new ImageDisplayDialogFragment.ImageDisplayListener() {
            @Override
            public void onClose() {
                // Closing the preview clears the task and restarts at the album screen, and a flag
                // in prefs records that the stack was cleared.
                Intent it = new Intent(activity, AlbumActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(it);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                prefs.setActivityClear(true);
            }

            @Override
            public void onEdit() {
                // Editing only reopens a collage, rebuilt from selectedPaths; in other modes the
                // edit button does nothing here.
                if (mode.equals("coll"))
                    showCollageFragment();
            }

            @Override
            public void onShare() {
                // A content URI from the app's FileProvider authority is used so the receiving app
                // gets a shareable URI instead of a raw path.
                Uri outputUri = FileProvider.getUriForFile(activity, "com.talritro.pixart.provider", new File(outputFile));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        dialogFragment.show(fm, "");
    }

    protected void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale is due, the request waits until the user presses OK;
        // Cancel passes a null listener and only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{permission}, requestCode);
                }
            }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // Keeping the shown dialog lets onStop dismiss it when the activity stops.
        alertDialog = builder.show();
    }

    public void loadInterstitialAd(Activity activity) {
        // The placement id comes from prefs, so prefs must already exist when this is called.
        interstitialAd = new InterstitialAd(activity, prefs.getIId());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the listener does nothing, and onSaveDone checks isAdLoaded
        // instead.
        interstitialAd.loadAd();
    }

    public void addToGallery(String outputFile) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // MediaStore indexes the image by its absolute path, with DATE_TAKEN set to the insert
        // time.
        image.put(MediaStore.Images.Media.DATA, outputFile);
        ContentResolver cr = activity.getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    public File createImageFile(int which) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppUtils.FOLDER_NAME + "/CAM/");
        // A null return means the folder could not be made; getImageUri passes it on and
        // openCamera then returns silently.
        if (!mediaStorageDir.exists())
            if (!mediaStorageDir.mkdirs())
                return null;

        // Names use a second-resolution timestamp, so two captures in the same second get the same
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Only which == 1 yields a file; any other value returns null even after the folder was
        // created.
        if (which == 1)
            return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".png");
        return null;
    }

    public Uri getImageUri(int which) {
        File file = createImageFile(which);
        if (file == null)
            return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return FileProvider.getUriForFile(activity, "com.talritro.pixart.provider", file);
        else
            return Uri.fromFile(file);
    }

    public void initProgress() {
        // A non-cancellable spinner that dims the screen to half, shown while a save runs.
        progress = ProgressHelper.create(this).setStyle(ProgressHelper.ProgressStyle.SPIN_INDETERMINATE).setDimAmount(.5f);
        progress.setCancellable(false);
    }

    public String getAppVersion() {
        String version = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // On failure the empty string set above is returned.
            e.printStackTrace();
        }
        return version;
    }

    public boolean hasCameraPermissions() {
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeExternalStoragePermission=ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both camera and storage write must be granted, because the camera app writes the photo
        // into shared storage.
        return cameraPermission == PackageManager.PERMISSION_GRANTED && writeExternalStoragePermission==PackageManager.PERMISSION_GRANTED;
    }

    public void openCamera() {
        if (hasCameraPermissions()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full photo to this URI, so it is kept in a field for the
            // result handler.
            cameraImageUri = getImageUri(1);
            if (cameraImageUri == null)
                return;
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Request code 103 is shared by the capture result and the permission request below.
            startActivityForResult(cameraIntent, 103);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
        }
    }

    /**
     * Counts outside two to five return without replacing the current fragment.
     */
    public void showCollageFragment() {
        CollageFragment fragment = null;
        if (selectedPaths.size() == 2)
            fragment = CollageTwoImageFragment.newInstance(selectedPaths);
        else if (selectedPaths.size() == 3)
            fragment = CollageThreeImageFragment.newInstance(selectedPaths);
        else if (selectedPaths.size() == 4)
            fragment = CollageFourFragment.newInstance(selectedPaths);
        else if (selectedPaths.size() == 5)
            fragment = CollageFiveFragment.newInstance(selectedPaths);
        else
            return;
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    public void clearTempFolder() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                File.separator + AppUtils.FOLDER_NAME + "/.temp/");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Deletes only entries directly inside .temp; File.delete fails on a non-empty
            // subfolder, so such a folder stays.
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a dialog from outliving the stopped activity's window.
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }
}
