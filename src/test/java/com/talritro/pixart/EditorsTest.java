/*
 * Drives the filter editor, PIP and the Personal Editor under Robolectric with native graphics.
 * Each screen starts from an intent whose data is a file Uri of a crop picture in the cache
 * directory. Before each test, setUp grants write access and writes a 60×60 red crop. Tests
 * rewrite that same file in other colours, so the colour a screen later shows reveals which read
 * or save it came from. Assertions read filter parameters and private fields through
 * ReflectionHelpers, count files in the image folder after a save, and check the PrefsStore flags
 * and local Uri that carry an edited picture back to the screen that opened the filter editor.
 */
package com.talritro.pixart;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.stickers.StickerView;
import com.talritro.pixart.collage.AddTextDialogFragment;
import com.talritro.pixart.collage.EmojiDialogFragment;
import com.talritro.pixart.collage.ImageDisplayDialogFragment;
import com.talritro.pixart.progress.ProgressHelper;
import com.talritro.pixart.ui.ImageEditingActivity;
import com.talritro.pixart.ui.PersonalEditorActivity;
import com.talritro.pixart.ui.PipImageActivity;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.PrefsStore;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editors: filters (ImageEditingActivity), PIP and the Personal Editor, started with the crop screen's output as
 * GalleryActivity starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {
    /**
     * JUnit builds a new instance per test, so these three are set afresh by setUp each time.
     */
    private Application app;
    private PrefsStore prefs;
    private File crop;

    @Before
    public void setUp() throws Exception {
        TestHost.startHost();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so saves proceed without a permission request. The
        // denied test withdraws it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = new PrefsStore(app);
        // The crop is written here under the name SampleCropImage.png, and every test opens its
        // screens on this file.
        crop = TestHost.picture(new File(app.getCacheDir(), "SampleCropImage.png"), 60, 60, Color.RED);
    }

    @Test
    public void filtersFollowTheSeekBarAndSaveBackToThePersonalEditor() throws Exception {
        ActivityController<PersonalEditorActivity> pe = open(PersonalEditorActivity.class);
        RecyclerView menu = pe.get().findViewById(R.id.com_rec_main);
        TestHost.item(menu, 2, R.id.ll_comm_rec).performClick();
        // Menu entry 2 of the Personal Editor starts the filter editor. Its intent is captured and
        // started by hand.
        Intent edit = shadowOf(pe.get()).getNextStartedActivity();
        // The crop turns blue after the Personal Editor has shown it in red. The editor then loads
        // blue, so blue on the Personal Editor later proves the save came back.
        TestHost.picture(crop, 60, 60, Color.BLUE);
        // The Personal Editor is paused and stopped as if covered. Resuming it later is what picks
        // up the result.
        pe.pause().stop();
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, edit).setup().get();
        RecyclerView list = editor.findViewById(R.id.com_rec_main);
        SeekBar bar = editor.findViewById(R.id.com_sb_seekEffect);
        View controls = editor.findViewById(R.id.ll_common);
        assertEquals(25, list.getAdapter().getItemCount());

        TestHost.item(list, 0, R.id.imc_com_item).performClick();
        bar.setProgress(25);
        TestHost.item(list, 3, R.id.imc_com_item).performClick();
        bar.setProgress(50);
        assertEquals("HUE", ((TextView) editor.findViewById(R.id.effect_name)).getText().toString());
        // Progress 25 on filter 0 set brightness to -0.5, and progress 50 on filter 3 set hue to
        // 180. Each filter keeps its own value after another is chosen.
        assertEquals(-0.5f, value(editor, 0, "brightness"), 1e-6);
        assertEquals(180f, value(editor, 3, "hue"), 1e-4);

        TestHost.item(list, 8, R.id.imc_com_item).performClick();
        bar.setProgress(90);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second at progress 90 on filter 8, the controls are moved down out of view,
        // while filter 3 still holds its hue.
        assertTrue("controls hidden", controls.getTranslationY() > 0);
        assertEquals(180f, value(editor, 3, "hue"), 1e-4);
        TestHost.item(list, 4, R.id.imc_com_item).performClick();
        bar.setProgress(100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, controls.getTranslationY(), 0);
        // Progress 100 on filter 4 brings the controls back to translation 0 and sets intensity to
        // 2.
        assertEquals(2f, value(editor, 4, "intensity"), 1e-6);

        editor.findViewById(R.id.iv_next).performClick();
        assertTrue(TestHost.waitFor(editor::isFinishing));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppUtils.SAVE_FOLDER + "/.temp2.png");
        assertEquals("file://" + saved.getAbsolutePath(), prefs.getLocalUri());
        pe.start().resume();
        assertEquals(Color.BLUE, TestHost.centre(pe.get().findViewById(R.id.iv_maskImg)));
        // After resuming, the Personal Editor shows the saved blue picture and its change flag is
        // cleared.
        assertFalse(prefs.isChPe());

        ImageEditingActivity alone = Robolectric.buildActivity(ImageEditingActivity.class,
                new Intent().setData(Uri.fromFile(crop))).setup().get();
        alone.findViewById(R.id.iv_next).performClick();
        // Started with only a data Uri, the editor saves to .temp0.png and then starts PIP with
        // that file's Uri.
        assertTrue(TestHost.waitFor(() -> shadowOf(alone).peekNextStartedActivity() != null));
        Intent next = shadowOf(alone).getNextStartedActivity();
        assertEquals(PipImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + saved.getParent() + "/.temp0.png", next.getStringExtra("uri"));
        PipImageActivity pip = Robolectric.buildActivity(PipImageActivity.class, next).setup().get();
        assertEquals(Color.BLUE, TestHost.centre(pip.findViewById(R.id.iv_selectedImg)));

        // the filters get the picture an editor shows, not the last crop
        String shown = saved.getParent() + "/.temp0.png";
        TestHost.item(pip.findViewById(R.id.com_rec_main), 1, R.id.ll_comm_rec).performClick();
        assertEquals(shown, shadowOf(pip).getNextStartedActivity().getStringExtra("uri"));
        PersonalEditorActivity other = Robolectric.buildActivity(PersonalEditorActivity.class,
                new Intent().setData(Uri.parse("file://" + shown))).setup().get();
        TestHost.item(other.findViewById(R.id.com_rec_main), 2, R.id.ll_comm_rec).performClick();
        // A Personal Editor opened on the same file passes that same plain path from menu entry 2.
        assertEquals(shown, shadowOf(other).getNextStartedActivity().getStringExtra("uri"));
    }

    /** A save that the user refuses storage access for leaves the filters screen as it was. */
    @Test
    public void filtersSaveDeniedLeavesNoSpinner() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class,
                new Intent().setData(Uri.fromFile(crop))).setup().get();
        editor.findViewById(R.id.iv_next).performClick();
        assertEquals(102, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The private "progress" field is read to check that no spinner is left showing.
        assertFalse(((ProgressHelper) ReflectionHelpers.getField(editor, "progress")).isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.img_temp).getVisibility());
    }

    @Test
    public void pipFramesTabsZoomStickersAndSave() throws Exception {
        ActivityController<PipImageActivity> controller = open(PipImageActivity.class);
        PipImageActivity pip = controller.get();
        ImageView front = pip.findViewById(R.id.iv_selectedImg);
        ImageView back = pip.findViewById(R.id.gpuimage);
        assertEquals(Color.RED, TestHost.centre(front));
        // PIP's back view holds a Gaussian blur filter in its "filter" field.
        assertTrue(ReflectionHelpers.getField(back, "filter") instanceof GPUImageGaussianBlurFilter);
        rendered();
        // Blurring a flat red picture leaves red, so the back centre matches the front.
        assertEquals(Color.RED, TestHost.centre(back));

        View frame = pip.findViewById(R.id.mMaskableFrameLayout);
        ImageView frameArt = pip.findViewById(R.id.iv_frameImg);
        Bitmap before = TestHost.screenshot(frame);
        Object art = frameArt.getDrawable();
        TestHost.item(pip.findViewById(R.id.com_rec), 5, R.id.imc_com_item).performClick();
        // The frame art may change after the tap's idle, so the test waits for a different
        // drawable.
        assertTrue(TestHost.waitFor(() -> frameArt.getDrawable() != art));
        assertEquals(5, prefs.getFrame());
        // Frame 5 is stored in PrefsStore and changes what the framed area draws.
        assertFalse(before.sameAs(TestHost.screenshot(frame)));

        RectF start = shown(front);
        long t = SystemClock.uptimeMillis();
        float x = front.getWidth() / 2f, y = front.getHeight() / 2f;
        for (int i = 0; i < 4; i++) {
            // Down and up alternate 60 ms apart, making two taps at the view's centre. The second
            // idle lets the zoom that follows them finish.
            touch(front, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        RectF zoomed = shown(front);
        // The picture's on-screen width must grow by more than a fifth.
        assertTrue("zoomed", zoomed.width() > start.width() * 1.2f);
        // The drag starts 2 s after the taps, so it is not read as another tap, and moves 30 px
        // right.
        touch(front, t + 2000, MotionEvent.ACTION_DOWN, x, y);
        touch(front, t + 2050, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(front, t + 2100, MotionEvent.ACTION_MOVE, x + 30, y);
        touch(front, t + 2150, MotionEvent.ACTION_UP, x + 30, y);
        // The picture's left edge follows the pan by more than 10 px.
        assertTrue("panned", shown(front).left > zoomed.left + 10);

        // In PIP, menu entry 3 opens text and entry 4 opens stickers.
        textAndSticker(pip, pip.findViewById(R.id.com_rec_main), 3, 4);
        pip.findViewById(R.id.iv_next).performClick();
        assertSaved(pip);

        // back: the closing screen still draws its pictures; they are freed once it is gone
        pip.onBackPressed();
        // Drawing the window after back is pressed requires the pictures to still be usable.
        TestHost.screenshot(pip.getWindow().getDecorView());
        controller.pause().stop().destroy();
        // After destroy, the private originalBitmap is recycled.
        assertTrue(((Bitmap) ReflectionHelpers.getField(pip, "originalBitmap")).isRecycled());
    }

    @Test
    public void personalEditorBlendOpacityTextStickersAndSave() throws Exception {
        PersonalEditorActivity pe = open(PersonalEditorActivity.class).get();
        assertEquals(Color.RED, TestHost.centre(pe.findViewById(R.id.iv_maskImg)));
        RecyclerView menu = pe.findViewById(R.id.com_rec_main);
        RecyclerView frames = pe.findViewById(R.id.com_rec);
        ImageView overlay = pe.findViewById(R.id.iv_ove);
        TestHost.item(frames, 3, R.id.imc_com_item).performClick();
        assertTrue(TestHost.waitFor(() -> overlay.getDrawable() != null));
        // Frame 3 loads an overlay picture and shows it.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestHost.item(frames, 0, R.id.imc_com_item).performClick();
        // Frame 0 hides the overlay again.
        assertEquals(View.GONE, overlay.getVisibility());

        TestHost.item(menu, 1, R.id.ll_comm_rec).performClick();
        SeekBar opacity = pe.findViewById(R.id.com_sb_seekEffect);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        opacity.setProgress(120);
        // Opacity progress maps one-to-one onto the overlay's image alpha: 120 gives 120.
        assertEquals(120, overlay.getImageAlpha());

        textAndSticker(pe, menu, 3, 4);
        pe.findViewById(R.id.iv_next).performClick();
        assertSaved(pe);
    }

    /** The edited picture goes back to the tab it came from: PIP's back picture (tab 1) or front picture (tab 2). */
    @Test
    public void editedPictureReturnsToThePipTabItCameFrom() throws Exception {
        ActivityController<PipImageActivity> controller = open(PipImageActivity.class);
        PipImageActivity pip = controller.get();
        ImageView backPicture = pip.findViewById(R.id.iv_maskImg);
        ImageView blurred = pip.findViewById(R.id.gpuimage);
        ImageView front = pip.findViewById(R.id.iv_selectedImg);
        RecyclerView tabs = pip.findViewById(R.id.com_rec_main);
        rendered();
        // The spinner has closed and the back picture has loaded before the first edit.
        assertTrue(TestHost.waitFor(() -> backPicture.getDrawable() != null));

        // colours is indexed by tab. Entry 0 is unused.
        int[] colours = {0, Color.BLUE, Color.GREEN};
        for (int tab = 1; tab <= 2; tab++) {
            // The crop is rewritten before each tab's edit, so the editor saves that tab's colour.
            TestHost.picture(crop, 60, 60, colours[tab]);
            TestHost.item(tabs, tab, R.id.ll_comm_rec).performClick();
            // PIP is paused while the editor is in front. Resuming it is what applies the edited
            // picture.
            controller.pause();
            ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class,
                    shadowOf(pip).getNextStartedActivity()).setup().get();
            editor.findViewById(R.id.iv_next).performClick();
            assertTrue(TestHost.waitFor(() -> prefs.isChangePip()));
            // The save is named after the tab, and the change flag stays set until PIP resumes.
            assertTrue(prefs.getLocalUri().endsWith("/.temp/.temp" + tab + ".png"));
            controller.resume();
            // Resuming PIP clears the flag.
            assertFalse(prefs.isChangePip());
            assertTrue(TestHost.waitFor(() -> TestHost.centre(blurred) == Color.BLUE));
            assertEquals(Color.BLUE, TestHost.centre(backPicture));
            // Tab 1 turns the back and blurred pictures blue while the front stays red. Tab 2
            // turns the front green while the back keeps tab 1's blue.
            assertEquals(tab == 1 ? Color.RED : Color.GREEN, TestHost.centre(front));
        }
    }

    private <T extends FragmentActivity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent().setData(Uri.fromFile(crop))).setup();
        // Idling lets work posted during setup run before the caller looks at the screen.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** PIP's spinner goes once the blurred back picture is rendered, half a second after the start. */
    private static void rendered() {
        // The most recent dialog is taken to be PIP's spinner, which must still be up.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // After idling 500 ms, the spinner must close.
        assertTrue(TestHost.waitFor(() -> !spinner.isShowing()));
    }

    private void textAndSticker(FragmentActivity activity, RecyclerView tabs, int textTab, int stickerTab) {
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The sticker layer is captured before each step, so each addition must change it.
        Bitmap none = stickers.createBitmap();
        TestHost.item(tabs, textTab, R.id.ll_comm_rec).performClick();
        shadowOf(getMainLooper()).idle();
        AddTextDialogFragment text = find(activity, AddTextDialogFragment.class);
        ((EditText) text.getView().findViewById(R.id.edtText)).setText("Hi");
        text.getView().findViewById(R.id.tv_done).performClick();
        shadowOf(getMainLooper()).idle();
        Bitmap withText = stickers.createBitmap();
        assertFalse("text sticker", none.sameAs(withText));

        TestHost.item(tabs, stickerTab, R.id.ll_comm_rec).performClick();
        shadowOf(getMainLooper()).idle();
        EmojiDialogFragment emoji = find(activity, EmojiDialogFragment.class);
        // The first page of the stickers dialog is taken, and its first item is picked.
        Fragment page = emoji.getChildFragmentManager().getFragments().get(0);
        TestHost.item(page.getView().findViewById(R.id.recycle_emoji), 0, R.id.imc_com_item_im).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse("emoji sticker", withText.sameAs(stickers.createBitmap()));
        // The stickers dialog is dismissed and the looper idled before returning.
        emoji.dismiss();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertSaved(FragmentActivity activity) {
        assertTrue(TestHost.waitFor(() -> find(activity, ImageDisplayDialogFragment.class) != null));
        String[] files = new File(AppUtils.getImageFolder()).list();
        // Exactly one file, a PNG, must be in the image folder. list() returns null if the folder
        // is missing, which would throw here.
        assertEquals(1, files.length);
        assertTrue(files[0].endsWith(".png"));
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // Searches the activity's top-level fragments only, and returns null when none has that
        // type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static float value(ImageEditingActivity editor, int index, String parameter) {
        // Reads the named private field of the filter at that index in editor.filters. The generic
        // result is unboxed to float, so a field of another type would throw.
        return ReflectionHelpers.getField(editor.filters.get(index), parameter);
    }

    private static RectF shown(ImageView view) {
        // Maps the drawable's bounds through the image matrix, giving where the picture sits in
        // the view's coordinates. Zoom and pan change this rect.
        RectF rect = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // A single event whose down time equals its own time. Callers space the times themselves
        // to form taps and drags.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
