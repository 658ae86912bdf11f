/*
 * Exercises the picture flows that start from MainActivity's tiles: the source dialog, the
 * permission requests with codes 101 and 103, the camera capture, GalleryActivity in its "pe",
 * "col", "replaceImage" and "change_bg" modes, and the crop screen requested with code 69. Each
 * test drives one activity, takes the intent it started from the shadow, builds the next activity
 * from that intent and feeds the result back with receiveResult. So the started-activity queue has
 * to be cleared or consumed in order. lastCrop holds the crop intent between crop and the
 * receiveResult that follows it, and holder forces a layout so RecyclerView rows exist before they
 * are tapped.
 */
package com.talritro.pixart;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talritro.pixart.collage.ImageSourceDialog;
import com.talritro.pixart.ui.CollageImageActivity;
import com.talritro.pixart.ui.GalleryActivity;
import com.talritro.pixart.ui.MainActivity;
import com.talritro.pixart.ui.PersonalEditorActivity;
import com.talritro.pixart.ui.PipImageActivity;
import com.talritro.pixart.utils.CropActivity;
import com.talritro.pixart.utils.ImageCropper;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picture source dialog, camera capture, the picker (GalleryActivity) in its modes and the square crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {
    private Application app;
    private File storage;
    /**
     * Set by crop, or directly in the failure path, so that the crop result can be delivered to
     * the caller under the intent it started.
     */
    private Intent lastCrop;

    @Before
    public void setUp() throws Exception {
        TestHost.startHost();
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void cameraAsksPermissionsCapturesAndCropsIntoPip() throws Exception {
        // as on a device, the public folders lie in external storage (the FileProvider's root)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // The camera option asks for CAMERA and WRITE_EXTERNAL_STORAGE together, with request code
        // 103.
        chooseSource(main, R.id.ll_pip, R.id.ll_camera);
        String[] camera = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(103, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
        // The queue is cleared so that the null check below sees only what the denial itself
        // started.
        shadow.clearNextStartedActivities();
        // The grant values -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED. A denial starts
        // no capture.
        main.onRequestPermissionsResult(103, camera, new int[]{-1, -1});
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(camera);
        main.onRequestPermissionsResult(103, camera, new int[]{0, 0});
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(103, capture.requestCode);
        // The capture intent names an output Uri, and the test writes the photo there the way a
        // camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app: 1200x800, blue 200 px bands left and right, red middle
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(200, 0, 1000, 800, red);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent result = crop(main);
        File cropped = new File(main.getCacheDir(), "SampleCropImage.png");
        Bitmap square = png(cropped);
        // A centred square the height of the 800 px photo spans x 200 to 1000, which is exactly
        // the red band. The output comes out 720x720, and columns near both edges and in the
        // middle are red.
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        for (int x : new int[]{2, 360, 717}) {
            assertEquals(Color.RED, square.getPixel(x, 360));
        }
        // Delivering the crop result to MainActivity starts PipImageActivity with the cropped
        // file's Uri.
        shadow.receiveResult(lastCrop, Activity.RESULT_OK, result);
        Intent pip = shadow.getNextStartedActivity();
        assertEquals(PipImageActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(Uri.fromFile(cropped), pip.getData());
    }

    @Test
    public void galleryAsksStorageThenCropsTappedImageForPersonalEditor() throws Exception {
        File small = TestHost.picture(new File(storage, "Camera/small.png"), 300, 500, Color.GREEN);
        File gone = TestHost.picture(new File(storage, "Camera/gone.png"), 400, 400, Color.RED);
        // gone is made one minute older than small. The test expects small at position 0 and gone
        // at position 1.
        gone.setLastModified(small.lastModified() - 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        chooseSource(main, R.id.ll_pe, R.id.ll_gallery);
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(read, shadow.getLastRequestedPermission().requestedPermissions);
        shadow.clearNextStartedActivities();
        main.onRequestPermissionsResult(101, read, new int[]{-1});
        // A denied read permission starts no picker.
        assertNull(shadow.getNextStartedActivity());
        // once denied, the next try explains first and asks again on OK
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(read[0], true);
        // Moves the clock on a second before the tile is tapped again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        chooseSource(main, R.id.ll_pe, R.id.ll_gallery);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_read_storage_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadow.getNextStartedActivity());
        // OK on the rationale asks again with the same code, 101.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        shadow.clearNextStartedActivities();
        shadowOf(app).grantPermissions(read);
        main.onRequestPermissionsResult(101, read, new int[]{0});
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("pe", picker.getStringExtra("which"));

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, picker).setup().get();
        tapImage(gallery, 0);
        Intent result = crop(gallery);
        Bitmap square = png(new File(gallery.getCacheDir(), "SampleCropImage.png"));
        // The 300x500 green picture yields a 300 px square, and its centre is green.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(Color.GREEN, square.getPixel(150, 150));
        shadowOf(gallery).receiveResult(lastCrop, Activity.RESULT_OK, result);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PersonalEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the crop's output Uri, not the path of the original picture.
        assertEquals(ImageCropper.getOutput(result), editor.getData());

        tapImage(gallery, 1);
        // The file is deleted before the crop screen runs. The intent is taken directly rather
        // than through crop, because crop requires RESULT_OK while this crop is expected to fail.
        assertTrue(gone.delete());
        lastCrop = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).clearNextStartedActivities();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, lastCrop).setup().get();
        cropper.findViewById(R.id.tv_cropDone).performClick();
        // The failed crop returns code 96 with an error in the result. Delivering it back shows
        // the error message as a toast and starts no editor.
        assertEquals(96, shadowOf(cropper).getResultCode());
        Throwable error = ImageCropper.getError(shadowOf(cropper).getResultIntent());
        assertNotNull(error.getMessage());
        shadowOf(gallery).receiveResult(lastCrop, 96, shadowOf(cropper).getResultIntent());
        assertEquals(error.getMessage(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void collageKeepsTwoToFivePicks() throws Exception {
        long now = System.currentTimeMillis();
        List<String> trip = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = TestHost.picture(new File(storage, "Trip/t" + i + ".png"), 60, 60, Color.RED);
            // t0 is the newest and t1 and t2 are 10 s and 20 s older. The Home picture is 100 s
            // old, and the albums are expected in the order Trip, then Home.
            f.setLastModified(now - 10000 * i);
            trip.add(f.getAbsolutePath());
        }
        File home = TestHost.picture(new File(storage, "Home/h.png"), 60, 60, Color.BLUE);
        home.setLastModified(now - 100000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers KeptCursors under the "media" authority so that each media store cursor can be
        // checked at the end.
        Robolectric.setupContentProvider(KeptCursors.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The collage tile opens the picker directly in "col" mode, with no source dialog and no
        // permission prompt, because the permission was granted above.
        main.findViewById(R.id.ll_coll).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals("col", picker.getStringExtra("which"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, picker).setup().get();
        RecyclerView albums = gallery.findViewById(R.id.rec_img_grp);
        TextView done = gallery.findViewById(R.id.tv_selectedImgCount);
        RecyclerView strip = gallery.findViewById(R.id.rv_selectedImage);
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("Trip", ((TextView) holder(albums, 0).findViewById(R.id.tv_albumName)).getText().toString());
        assertEquals("Home", ((TextView) holder(albums, 1).findViewById(R.id.tv_albumName)).getText().toString());

        tapImage(gallery, 0);
        assertEquals("1\nDONE", done.getText().toString());
        // A single pick is too few: DONE shows the warning and starts nothing, and five seconds
        // later the warning is gone.
        done.performClick();
        assertTrue(showsWarning(gallery));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(showsWarning(gallery));

        // The picks are now t0, t1, t2, t0, t1, five in all, so the same picture can be picked
        // twice. A sixth tap is refused with the warning, and the count stays 5.
        for (int i : new int[]{1, 2, 0, 1}) {
            tapImage(gallery, i);
        }
        assertEquals("5\nDONE", done.getText().toString());
        tapImage(gallery, 2);
        assertTrue(showsWarning(gallery));
        assertEquals("5\nDONE", done.getText().toString());
        assertEquals(5, strip.getAdapter().getItemCount());

        // Removing strip item 0 (t0) leaves t1, t2, t0, t1, and removing item 3 then leaves t1,
        // t2, t0. Opening Home and tapping its only picture gives t1, t2, t0, h, the list asserted
        // below.
        holder(strip, 0).findViewById(R.id.aciv_delete).performClick();
        holder(strip, 3).findViewById(R.id.aciv_delete).performClick();
        assertEquals("3\nDONE", done.getText().toString());
        assertEquals(3, strip.getAdapter().getItemCount());
        holder(albums, 1).performClick();
        tapImage(gallery, 0);
        assertEquals("4\nDONE", done.getText().toString());
        done.performClick();
        Intent collage = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CollageImageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(Arrays.asList(trip.get(1), trip.get(2), trip.get(0), home.getAbsolutePath()),
                collage.getStringArrayListExtra("album"));
        // Every cursor the media store handed out must be closed by the time the collage starts.
        assertFalse(KeptCursors.cursors.isEmpty());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue("media store cursor closed", cursor.isClosed());
        }
    }

    /** The media store, keeping each cursor it hands out. */
    public static class KeptCursors extends MediaStoreProvider {
        /**
         * Static so that the test can reach the cursors of the provider instance that Robolectric
         * created.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    @Test
    public void replaceModesBroadcastThePathAndNoImagesCloses() throws Exception {
        GalleryActivity empty = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).putExtra("which", "col")).setup().get();
        // With no pictures in storage, the collage picker finishes at once and shows the
        // imgNotFound toast.
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.imgNotFound), ShadowToast.getTextOfLatestToast());

        String path = TestHost.picture(new File(storage, "Camera/p.png"), 40, 40, Color.RED).getAbsolutePath();
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records each action together with its new_path extra, so that both the order and
                // the payload are checked.
                received.add(intent.getAction() + " " + intent.getStringExtra("new_path"));
            }
        };
        IntentFilter filter = new IntentFilter("replaceImage");
        filter.addAction("change_bg");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        for (String which : new String[]{"replaceImage", "change_bg"}) {
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                    new Intent(app, GalleryActivity.class).putExtra("which", which)).setup().get();
            tapImage(gallery, 0);
            assertTrue(gallery.isFinishing());
        }
        assertEquals(Arrays.asList("replaceImage " + path, "change_bg file://" + path), received);
    }

    /** Taps a home tile, then an option of the picture source dialog. */
    private static void chooseSource(MainActivity main, int tile, int option) {
        main.findViewById(tile).performClick();
        // The idle lets the source dialog fragment attach before its views are searched. If no
        // ImageSourceDialog is found, the helper fails.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageSourceDialog) {
                f.getView().findViewById(option).performClick();
                return;
            }
        }
        throw new AssertionError("no picture source dialog");
    }

    /** Runs the crop screen the activity started (request 69) and returns its OK result. */
    private Intent crop(Activity caller) {
        // The helper asserts request 69 and RESULT_OK, so it serves only crops that are expected
        // to succeed.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(69, started.requestCode);
        lastCrop = started.intent;
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        cropper.findViewById(R.id.tv_cropDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        return shadowOf(cropper).getResultIntent();
    }

    private void tapImage(GalleryActivity gallery, int position) {
        View item = holder((RecyclerView) gallery.findViewById(R.id.rec_img_sep), position);
        item.findViewById(R.id.iv_allImg).performClick();
        // The idle lets the click and any posted updates of the count and the strip run before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static View holder(RecyclerView recycler, int position) {
        shadowOf(getMainLooper()).idle();
        // An exact 1000x1000 measure and layout makes the RecyclerView bind its rows, so the
        // holder for a laid-out position can be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 1000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap png(File file) throws Exception {
        // Checking the 4-byte PNG signature proves that the crop was saved as PNG and not merely
        // in some format the decoder accepts.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static boolean showsWarning(Activity activity) {
        // The idle applies any posted show or hide of the warning. find then walks the view tree
        // depth-first for a shown TextView whose text equals the warning.
        shadowOf(getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), activity.getString(R.string.warning));
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
