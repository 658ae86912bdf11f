/*
 * Builds a picture-in-picture editing screen. The picked image is shown inside a masked frame over
 * a Gaussian-blurred copy of itself, and stickers and text go on top. onCreate resets the
 * selection preferences, loads the image from the "uri" extra or the intent data, sets the blur on
 * the GPU view and, after a delay, starts RenderTask to capture the filtered bitmap off the UI
 * thread. A five-tab grid opens the frame list, the text dialog, the sticker dialog or
 * ImageEditingActivity. onResume then reads the edited image through the change-pip preference
 * flag and selectedTab. Sticker picks arrive as a local broadcast whose receiver is registered
 * only between onResume and onPause.
 */
package com.talritro.pixart.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.adapter.FontAdapter;
import com.talritro.pixart.adapter.ImageAdapter;
import com.talritro.pixart.collage.AddTextDialogFragment;
import com.talritro.pixart.collage.EmojiDialogFragment;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.MaskableFrameLayout;
import com.talritro.pixart.utils.ImageAttacher;
import com.talritro.pixart.utils.filter.FilterAdjuster;
import com.stickers.DeleteIconEvent;
import com.stickers.DrawableSticker;
import com.stickers.FlipIconEvent;
import com.stickers.Sticker;
import com.stickers.StickerView;
import com.stickers.TextSticker;
import com.stickers.ZoomIconEvent;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Fields such as prefs, activity, progress, gpuImageView, imageView and interstitialAd are not
 * declared in this class, so they come from HomeActivity's hierarchy.
 */
public class PipImageActivity extends HomeActivity {

    Toolbar toolbar;
    TextView headerText;
    private StickerView stickerView;
    ImageView nextButton;
    Uri imageUri;
    RelativeLayout finalContainer;
    private ImageView selectedImageView;
    private ImageView frameImageView;

    private MaskableFrameLayout maskableFrame;
    RecyclerView frameRecycler, tabRecycler;
    SeekBar effectSeekBar;
    FontAdapter tabAdapter;

    ImageAdapter frameAdapter;


    /**
     * Parallel to maskResIds: both hold 40 entries, and the frame list's position i selects frame
     * f_i together with mask m_i.
     */
    private int[] frameResIds =
            {R.drawable.f_0, R.drawable.f_1, R.drawable.f_2, R.drawable.f_3, R.drawable.f_4,
                    R.drawable.f_5, R.drawable.f_6, R.drawable.f_7, R.drawable.f_8, R.drawable.f_9,
                    R.drawable.f_10, R.drawable.f_11, R.drawable.f_12, R.drawable.f_13, R.drawable.f_14,
                    R.drawable.f_15, R.drawable.f_16, R.drawable.f_17, R.drawable.f_18, R.drawable.f_19,
                    R.drawable.f_20, R.drawable.f_21, R.drawable.f_22, R.drawable.f_23, R.drawable.f_24,
                    R.drawable.f_25, R.drawable.f_26, R.drawable.f_27, R.drawable.f_28, R.drawable.f_29,
                    R.drawable.f_30, R.drawable.f_31, R.drawable.f_32, R.drawable.f_33, R.drawable.f_34,
                    R.drawable.f_35, R.drawable.f_36, R.drawable.f_37, R.drawable.f_38, R.drawable.f_39};

    private int[] maskResIds = {R.drawable.m_0, R.drawable.m_1,
            R.drawable.m_2, R.drawable.m_3, R.drawable.m_4, R.drawable.m_5,
            R.drawable.m_6, R.drawable.m_7, R.drawable.m_8, R.drawable.m_9,
            R.drawable.m_10, R.drawable.m_11, R.drawable.m_12, R.drawable.m_13,
            R.drawable.m_14, R.drawable.m_15, R.drawable.m_16, R.drawable.m_17,
            R.drawable.m_18, R.drawable.m_19, R.drawable.m_20, R.drawable.m_21,
            R.drawable.m_22, R.drawable.m_23, R.drawable.m_24, R.drawable.m_25,
            R.drawable.m_26, R.drawable.m_27, R.drawable.m_28, R.drawable.m_29,
            R.drawable.m_30, R.drawable.m_31, R.drawable.m_32, R.drawable.m_33,
            R.drawable.m_34, R.drawable.m_35, R.drawable.m_36, R.drawable.m_37,
            R.drawable.m_38, R.drawable.m_39};

    /**
     * Parallel to tabIds, five entries each; the click listener in onCreate dispatches on the grid
     * position, not on the id strings.
     */
    private String[] tabNames =
            {"Frames", "Back", "Front", "Text", "Stickers"};

    private String[] tabIds =
            {"0", "1", "2", "7", "6"};

    /**
     * Indexed by the font position returned from AddTextDialogFragment; there are 22 entries, so
     * addTextSticker needs a position from 0 to 21.
     */
    String[] fontAssets =
            {"fonts/Roboto-Regular.ttf", "a.ttf", "b.ttf", "c.ttf", "d.ttf", "e.TTF", "f.ttf", "g.TTF", "h.TTF", "i.ttf",
                    "j.ttf", "k.ttf", "l.TTF", "m.TTF", "n.ttf", "o.otf", "p.ttf", "q.TTF", "r.otf", "s.ttf", "t.ttf", "w.ttf"
            };


    /**
     * Both start at index 0 to match the applyFrame(0) call in onCreate, and the frame click
     * listener updates them from one shared position.
     */
    int currentMaskRes = maskResIds[0];
    int currentFrameRes = frameResIds[0];

    ImageAttacher imageAttacher;
    /**
     * While false, the next RenderTask captures a fresh filtered bitmap. The capture sets it true,
     * and tapping the Back tab sets it false again.
     */
    boolean processed = false;
    boolean pendingRender = false;

    /**
     * Set by the next button to block repeated saves for one second after a tap.
     */
    boolean waitingNext=false;

    /**
     * originalBitmap is read from selectedImageView's drawable and processedBitmap holds the
     * blurred capture; onDestroy recycles both.
     */
    Bitmap originalBitmap;
    Bitmap processedBitmap;


    GPUImageFilter gpuFilter = null;
    FilterAdjuster filterAdjuster = null;

    /**
     * onCreate and onResume both call this with a new Gaussian blur built from 3f.
     */
    private void applyFilter(GPUImageView effectImage, GPUImageFilter filter) {
        effectImage.setFilter(filter);
        // Replaced on every call, so filterAdjuster always wraps the filter currently set on the
        // view.
        filterAdjuster = new FilterAdjuster(filter);
        effectImage.requestRender();
    }

    /**
     * Checking for null and for an already-recycled bitmap lets onDestroy call this on bitmaps
     * that were never created or were already freed.
     */
    public void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }





    /**
     * position picks the typeface from fontAssets. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse, such as an empty one, so color must
     * be a form like "#FF0000".
     */
    public void addTextSticker(String text, int position, String color) {

        Typeface typeface = Typeface.createFromAsset(getAssets(), fontAssets[position]);

        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(text);
        textSticker.setTypeface(typeface);

        textSticker.setTextColor(Color.parseColor(color));
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerView.addSticker(textSticker);

    }



    /**
     * Builds a new adapter on each call. The click listener always indexes frameResIds and
     * maskResIds, so data must follow the same order.
     */
    public void showFrameList(int[] data, String type) {


        frameAdapter = new ImageAdapter(activity, data, type);
        frameRecycler.setAdapter(frameAdapter);

        frameAdapter.setOnImageSelectedListener(new ImageAdapter.OnImageSelectedListener() {
            @Override
            public void onItemClick(int position) {

                currentFrameRes = frameResIds[position];
                currentMaskRes = maskResIds[position];

                // prefs holds the frame last applied, so tapping the current frame does nothing.
                // Example: after onCreate stores 0, tapping item 0 is skipped, and tapping item 5
                // stores 5 and applies frame and mask 5.
                if (prefs.getFrame() != position) {
                    prefs.setFrame(position);
                    applyFrame(position);
                }
            }
        });

    }



    /**
     * The dialog opens prefilled with text. Its result is saved to lastText before the sticker is
     * added, so the next opening shows the last text entered.
     */
    public void showTextDialog(String text) {
        FragmentManager manager = getSupportFragmentManager();
        AddTextDialogFragment dialog = AddTextDialogFragment.newInstance(text);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialog.show(manager, "");
        dialog.setListener(new AddTextDialogFragment.OnTextAddListener() {
            @Override
            public void onTextAdded(int position, String text, String color) {
                lastText = text;
                addTextSticker(text, position, color);
            }
        });
    }


    /**
     * No listener is attached here; this screen adds emoji stickers only through stickerReceiver.
     */
    public void showStickerDialog(String category) {
        FragmentManager manager = getSupportFragmentManager();
        EmojiDialogFragment dialog = EmojiDialogFragment.newInstance(category);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialog.show(manager, "");
    }


    /**
     * Holds the last tab tapped. onResume uses the values 1 and 2 to choose whether an edited
     * image replaces the blurred back image or the front image.
     */
    int selectedTab=0;


    String lastText="";




    /**
     * position indexes both resource arrays, so the mask and the frame always come from the same
     * position.
     */
    public void applyFrame(int position) {

        // The mask shapes the MaskableFrameLayout content, while Glide loads the matching frame
        // drawable into frameImageView asynchronously.
        maskableFrame.setMask(maskResIds[position]);
        Glide.with(activity).load(frameResIds[position]).into(frameImageView);

    }


    /**
     * Inflates the toast layout with the activity's custom_toast_layout as root, writes msg into
     * its text view and shows it at the bottom for a short duration.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.custom_toast_layout));

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        TextView text = (TextView) layout.findViewById(R.id.text_toast);
        text.setText(msg);
        toast.setView(layout);
        toast.show();
    }


    /**
     * overridePendingTransition runs after finish() so that this screen closes with the left-in
     * and right-out slide; both the back key and the toolbar arrow use it.
     */
    public void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground captures the
     * filtered bitmap on a worker thread, and onPostExecute shows the result.
     */
    private class RenderTask extends AsyncTask<Void, Void, Void> {

        private Bitmap scratchBitmap=null;
        private Bitmap resultBitmap=null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progress.isShowing())
                progress.show();
        }



        /**
         * Runs on the worker thread and asks the view's GPUImage for a bitmap of its current image
         * with the current filter applied.
         */
        protected Void captureFilteredImage(Void... params) {

            // the filtered bitmap is captured only once until the back image changes
            if (!processed) {

                processed = true;
                processedBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();


            }

            return null;
        }

        /**
         * Dismisses the progress dialog and sets processedBitmap as the GPU view's image. If
         * processed was already true, the bitmap from the earlier capture is shown again.
         */
        protected void displayCapture(Void result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress.isShowing())
                        progress.dismiss();
                    gpuImageView.setImage(processedBitmap);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            return captureFilteredImage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            displayCapture(result);
        }
    }

    /**
     * The order matters: preferences are reset before any listener reads them, and the image is
     * loaded before its bitmap is read and handed to the GPU view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_image);
        setActivity(this);
        initProgress();

        // Resetting every selection to 0 makes the frame listener's comparison start from frame 0.
        // Clearing the change-pip flag keeps onResume from applying a result left over from an
        // earlier session.
        prefs.setPipCategories("frames");
        prefs.setSelectedFilter(0);

        prefs.setSelectedEffect(0);
        prefs.setPipSelFore(0);
        prefs.setSmiley(0);
        prefs.setFrame(0);
        prefs.setPipSelBack(0);

        prefs.setChangePip(false);

        prefs.setMillis(System.currentTimeMillis());
       // An explicit "uri" string extra takes priority over the intent's data URI.
       imageUri=getIntent().hasExtra("uri")?Uri.parse(getIntent().getStringExtra("uri")):getIntent().getData();


         toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition();
            }
        });
        headerText = (TextView) toolbar.findViewById(R.id.tv_headerText);
        headerText.setText(getString(R.string.pip_text));

        stickerView = (StickerView) findViewById(R.id.sticker_view);
         nextButton= (ImageView) toolbar.findViewById(R.id.iv_next);
        nextButton.setVisibility(View.VISIBLE);
        // Starting with processed false ensures the first RenderTask captures a bitmap.
        processed=false;
        pendingPath="";


        finalContainer = (RelativeLayout) findViewById(R.id.fl_finalPIP);

        selectedImageView = (ImageView) findViewById(R.id.iv_selectedImg);
        selectedImageView.setBackgroundResource(R.drawable.backdrop);
        selectedImageView.setImageURI(imageUri);
        selectedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The cast requires setImageURI to have produced a BitmapDrawable; any other drawable type
        // throws ClassCastException here.
        originalBitmap = ((BitmapDrawable) selectedImageView.getDrawable()).getBitmap();

        imageAttacher = new ImageAttacher(selectedImageView);




        maskableFrame = (MaskableFrameLayout) findViewById(R.id.mMaskableFrameLayout);
        imageView = (ImageView) findViewById(R.id.iv_maskImg);
        frameImageView = (ImageView) findViewById(R.id.iv_frameImg);


        // The GPU view shows the original bitmap centred inside under the blur, and applyFrame(0)
        // matches the frame index 0 just stored in prefs.
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(originalBitmap);
        gpuFilter = new GPUImageGaussianBlurFilter(3f);
        applyFilter(gpuImageView, gpuFilter);
        applyFrame(0);
        setupStickers();
         // Glide loads the same URI into imageView asynchronously, while selectedImageView was
         // filled synchronously above.
         Glide.with(activity).load(imageUri).into(imageView);




        frameRecycler = (RecyclerView) findViewById(R.id.com_rec);
        // Frames scroll horizontally, and the tab grid uses five columns to fit the five tabs on
        // one row.
        frameRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        frameRecycler.setVisibility(View.GONE);


        tabRecycler = (RecyclerView) findViewById(R.id.com_rec_main);
        tabRecycler.setLayoutManager(new GridLayoutManager(activity, 5));

        effectSeekBar = (SeekBar) findViewById(R.id.com_sb_seekEffect);
        effectSeekBar.setVisibility(View.GONE);

        frameRecycler.setVisibility(View.VISIBLE);

        loadInterstitialAd(activity);

        tabAdapter = new FontAdapter(activity, tabIds, tabNames);

        tabAdapter.setOnFontItemClickListener(new FontAdapter.OnFontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedTab=position;
                if (position == 0) {

                    showFrameList(frameResIds, "frame");
                } else {
                    if (position == 3) {
                        showTextDialog(lastText);
                    } else if (position == 4) {
                        showStickerDialog("smiley");
                    } else if (position == 1 || position == 2) {
                        if (position == 1) {
                            processed = false;
                        }

                        Intent intent = new Intent(activity, ImageEditingActivity.class);
                        intent.putExtra("uri", imageUri.getPath());
                        intent.putExtra("from", "pip");
                        intent.putExtra("pos", position);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_up_from_bottom, R.anim.hold);
                    }
                }
            }
        });

        tabRecycler.setAdapter(tabAdapter);


        // The progress dialog shows at once, and the render is posted 500 ms later on the main
        // thread's Handler, then run on the AsyncTask thread pool.
        progress.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //execute the task
                new RenderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 500);


        frameRecycler.setVisibility(View.VISIBLE);


        // The frame list is the default view when the screen opens.
        showFrameList(frameResIds, "frame");


        // The save runs only when waitingNext is false, but the flag is set and the toast shown on
        // every tap. Example: taps at 0 ms and 400 ms save once, and a tap at 1200 ms saves again.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(!waitingNext)
                    saveImageWithFilter(stickerView,finalContainer,gpuImageView);


                waitingNext = true;

                showToast("please wait");

                // repeated taps within a second do not save again
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        waitingNext = false;
                    }
                }, 1000);

            }
        });

    }


    /**
     * The ad is destroyed and both bitmaps are recycled before super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Both bitmaps are recycled once the screen no longer draws them.
        recycleBitmap(processedBitmap);
        recycleBitmap(originalBitmap);
        super.onDestroy();
    }

    /**
     * Unregistering here pairs with the registration in onResume, so sticker broadcasts are
     * handled only while the screen is resumed.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(stickerReceiver);
        super.onPause();
    }

    /**
     * Only request code 102 with a granted first result records storage access and retries the
     * save; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prefs.setStorage(true);
            saveImageWithFilter(stickerView, finalContainer, gpuImageView);
        }
    }

    /**
     * The change-pip flag is cleared after use, so an edited image is applied once. Tab 1 loads it
     * into imageView, hands its bitmap to the GPU view with a new blur and captures again; tab 2
     * replaces the front image.
     */
    @Override
    protected void onResume() {
        if (prefs.isChangePip()) {

            if(selectedTab==1){
                // Setting a resource first clears the view's stored URI, so setImageURI reloads
                // even when the edited file has the same URI as before.
                imageView.setImageResource(R.drawable.ic_launcher);
                imageView.setImageURI(Uri.parse(prefs.getLocalUri()));
                // The cast to BitmapDrawable needs the image loaded from the local URI to decode
                // as a bitmap.
                gpuImageView.setImage(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                gpuFilter = new GPUImageGaussianBlurFilter(3f);
                applyFilter(gpuImageView, gpuFilter);
                gpuImageView.setVisibility(View.VISIBLE);
                new RenderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            else if(selectedTab==2){
                selectedImageView.setImageResource(R.drawable.ic_launcher);
                selectedImageView.setImageURI(Uri.parse(prefs.getLocalUri()));

            }
            prefs.setChangePip(false);
        }





        // Listens only for local broadcasts with the action "IMOGIES".
        LocalBroadcastManager.getInstance(activity).registerReceiver(stickerReceiver,new IntentFilter("IMOGIES"));
        super.onResume();
    }


    /**
     * Handles the emoji picks sent as local broadcasts while the screen is in the foreground.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Both extras are required. main and pos must be valid indexes into
            // AppUtils.emojiIcons.
            if (intent.hasExtra("main") && intent.hasExtra("pos"))
                applySticker(intent.getIntExtra("main", 0), intent.getIntExtra("pos", 0));
        }
    };

    /**
     * main selects the emoji category row and pos the item within it. The drawable is wrapped in a
     * DrawableSticker and added to stickerView.
     */
    private void applySticker(int main, int pos) {
        Drawable drawable = ContextCompat.getDrawable(this, AppUtils.emojiIcons[main][pos]);
        DrawableSticker sticker = new DrawableSticker(drawable);
        stickerView.addSticker(sticker);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    String pendingPath="";
    String stickersTabName="Stickers";




    /**
     * Gives each sticker three control icons, one each for the delete, zoom and flip events, and
     * sets a white background. The listener acts only on clicks; every other callback is left
     * empty.
     */
    public void setupStickers() {

        Drawable drawableClose = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);

        com.stickers.StickerIcon close = new com.stickers.StickerIcon(drawableClose, 0);
        close.setIconEvent(new DeleteIconEvent());


        Drawable drawableScale = ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);
        com.stickers.StickerIcon scale = new com.stickers.StickerIcon(drawableScale, 3);
        scale.setIconEvent(new ZoomIconEvent());

        Drawable drawableFlip = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);
        com.stickers.StickerIcon flip = new com.stickers.StickerIcon(drawableFlip, 1);
        flip.setIconEvent(new FlipIconEvent());

        // The icons are given as one list, so a changed control set must replace the whole list.
        stickerView.setIcons(Arrays.asList(close, scale, flip));

        stickerView.setBackgroundColor(Color.WHITE);

        stickerView.setLocked(false);


        stickerView.setConstrained(true);


        stickerView.setStickerListener(new StickerView.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Only text stickers are passed back to replace on click; other sticker types are
                // left as they are.
                if (sticker instanceof TextSticker) {
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }
        });
    }


}
