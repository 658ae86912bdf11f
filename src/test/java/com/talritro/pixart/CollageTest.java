/*
 * Drives the collage screen, and at the end the Personal Editor's text stickers, through
 * Robolectric with native graphics, so drawn pixels can be read back. Each test opens
 * CollageImageActivity from an intent whose "album" extra lists photo paths written to external
 * storage. The tests then tap menu and list entries, or drag and touch views, and check the
 * pictures shown, layout margins, the order stored in PrefsStore and any files saved. Each photo
 * is one flat colour from COLOURS, so the centre pixel of a slot tells which photo it shows. After
 * each action the helpers idle the main looper, so work posted by click handlers has run before
 * anything is asserted.
 */
package com.talritro.pixart;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.stickers.StickerView;
import com.stickers.TextSticker;
import com.talritro.pixart.collage.AddTextDialogFragment;
import com.talritro.pixart.collage.EmojiDialogFragment;
import com.talritro.pixart.collage.ImageDisplayDialogFragment;
import com.talritro.pixart.ui.AlbumActivity;
import com.talritro.pixart.ui.CollageImageActivity;
import com.talritro.pixart.ui.GalleryActivity;
import com.talritro.pixart.ui.ImageEditingActivity;
import com.talritro.pixart.ui.PersonalEditorActivity;
import com.talritro.pixart.utils.AppUtils;
import com.talritro.pixart.utils.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage as a user drives it (frames, background, colour, border, swap, replace, effect, text, stickers, save),
 * and sticker handling on the Personal Editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
    /**
     * Photo i is filled with COLOURS[i]. Five entries mean collage(count) works for counts up to
     * 5, since COLOURS[count - 1] is indexed directly.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    /**
     * Slot n (1..5) is IDS[n - 1], in the same order as COLOURS, so after opening, photo i is
     * expected in slot i + 1.
     */
    private static final int[] IDS = {R.id.tiv_image_1, R.id.tiv_image_2, R.id.tiv_image_3, R.id.tiv_image_4, R.id.tiv_image_5};

    private static String photo(String name, int colour) throws Exception {
        // Writes a 40×40 picture of one colour under DCIM on external storage and returns its
        // absolute path, the form the "album" extra and the stored order carry.
        return TestHost.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".png"), 40, 40, colour).getAbsolutePath();
    }

    /** The collage opened from the picker with count photos, once they show. */
    private static ActivityController<CollageImageActivity> collage(int count) throws Exception {
        TestHost.startHost();
        ArrayList<String> paths = new ArrayList<>();
        // Photos are named p0, p1, … and coloured in COLOURS order, so the test knows which colour
        // belongs to which position.
        for (int i = 0; i < count; i++) paths.add(photo("p" + i, COLOURS[i]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageImageActivity.class).putStringArrayListExtra("album", paths);
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is looked up.
        ActivityController<CollageImageActivity> controller = Robolectric.buildActivity(CollageImageActivity.class, intent).setup();
        // The pictures may arrive after setup returns, so the helper waits until the last slot
        // shows the last photo. For count 3, it waits for slot 3 to show COLOURS[2].
        assertTrue("photos shown", TestHost.waitFor(() -> shown(controller.get(), count) == COLOURS[count - 1]));
        return controller;
    }

    /** The colour in the middle of the picture that collage slot (1..5) shows. */
    private static int shown(FragmentActivity activity, int slot) {
        Bitmap b = picture(activity.findViewById(IDS[slot - 1]));
        // Returns 0 when the slot holds no bitmap. No COLOURS entry is 0, so a missing picture
        // never passes as an expected colour.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int[] at(FragmentActivity activity, int slot) {
        // Window coordinates, x in [0] and y in [1]. The tests compare them between slots to tell
        // a side-by-side frame from a stacked one.
        int[] xy = new int[2];
        activity.findViewById(IDS[slot - 1]).getLocationInWindow(xy);
        return xy;
    }

    private static Bitmap picture(ImageView view) {
        // Returns null for an empty view or any drawable that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Taps the view with that id (0: the item itself) in the list item at that position. */
    private static void tap(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list scrolls first and the looper idles to run that layout.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        // Idling after the click lets posted work, such as fragment transactions and adapter
        // updates, finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static void menu(FragmentActivity activity, int position) {
        // The tests open frames with position 0, backgrounds with 1, colours with 2, the border
        // bar with 3, the text dialog with 4 and the stickers dialog with 5.
        tap(activity.findViewById(R.id.com_rec_main), position, R.id.ll_comm_rec);
    }

    private static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        // Searches only the activity's top-level fragments, not the child fragments of a dialog.
        // Returns the first fragment of that type, or null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Bounds of the pixels of that colour (any visible pixel for 0). */
    private static Rect pixels(Bitmap b, int colour) {
        // The rect starts inverted (left = width, top = height, right = bottom = -1), so a bitmap
        // with no matching pixel leaves it empty. The bounds are inclusive pixel coordinates,
        // which is why leftOverRight loops up to right and bottom.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (colour == 0 ? Color.alpha(b.getPixel(x, y)) > 0 : b.getPixel(x, y) == colour) r.union(x, y);
        return r;
    }

    /** Visible pixels in the left half of the drawing over those in its right half. */
    private static float leftOverRight(Bitmap b) {
        // Counts pixels with alpha above zero inside the visible bounds, splitting them at
        // centerX. A pixel exactly at centerX counts on the right. The float division gives
        // Infinity when the right half is empty, and NaN when both halves are.
        Rect r = pixels(b, 0);
        int[] n = new int[2];
        for (int y = r.top; y <= r.bottom; y++)
            for (int x = r.left; x <= r.right; x++) if (Color.alpha(b.getPixel(x, y)) > 0) n[x < r.centerX() ? 0 : 1]++;
        return n[0] / (float) n[1];
    }

    /** Picks sticker 5 of page 3 in the open Stickers dialog and closes it. */
    private static int pickSticker(FragmentActivity activity) {
        EmojiDialogFragment dialog = shownFragment(activity, EmojiDialogFragment.class);
        ((TabLayout) dialog.getView().findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        // The tag is the one FragmentPagerAdapter gives its pages: "android:switcher:" plus the
        // pager id plus the position.
        Fragment page = dialog.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
        tap(page.getView().findViewById(R.id.recycle_emoji), 5, R.id.imc_com_item_im);
        click(dialog.getView(), R.id.tv_close_);
        // Returns the centre pixel of the art for emojiIcons[3][5]. Callers search the rendered
        // sticker layer, or the saved file, for this exact value.
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), AppUtils.emojiIcons[3][5]);
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    @Test
    public void framesBackgroundColourAndBorder() throws Exception {
        // With three photos, the frame shown on opening puts slot 2 to the right of slot 1.
        final CollageImageActivity activity = collage(3).get();
        RecyclerView list = activity.findViewById(R.id.com_rec);
        assertTrue("frame 0: second photo beside the first", at(activity, 2)[0] > at(activity, 1)[0]);

        menu(activity, 0);
        tap(list, 1, 0);
        // A new frame reloads the pictures, so the test waits for slot 3 to show the third photo
        // again before it compares positions.
        assertTrue(TestHost.waitFor(() -> shown(activity, 3) == COLOURS[2]));
        // In frame 1, slot 2 has a larger y than slot 1, so the photos are stacked.
        assertTrue("frame 1: second photo below the first", at(activity, 2)[1] > at(activity, 1)[1]);

        menu(activity, 1);
        tap(list, 3, R.id.imc_com_item);
        // The expected background is read from drawable bcg3 decoded the same way, so both
        // top-left pixels are compared at the same decode.
        final int back = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bcg3).getPixel(0, 0);
        final ImageView backView = activity.findViewById(R.id.iv_frame_back);
        // The background may be applied after the tap's idle, so the test waits until the view
        // holds a bitmap whose top-left pixel matches.
        assertTrue(TestHost.waitFor(() -> picture(backView) != null && picture(backView).getPixel(0, 0) == back));

        menu(activity, 2);
        tap(list, 5, R.id.tv_col);
        // The colour entry at position 5 makes frame 1's background a ColorDrawable. It is
        // compared as the packed ARGB int parsed from "#CDF44336", alpha byte included.
        assertEquals(Color.parseColor("#CDF44336"), ((ColorDrawable) activity.findViewById(R.id.iv_frame_1).getBackground()).getColor());

        menu(activity, 3);
        SeekBar border = activity.findViewById(R.id.com_sb_seekEffect);
        // The border menu swaps the list for the seek bar.
        assertEquals(View.VISIBLE, border.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        border.setProgress(30);
        shadowOf(getMainLooper()).idle();
        // Progress maps one-to-one onto the photo's margin: progress 30 gives a top margin of 30.
        assertEquals(30, ((FrameLayout.LayoutParams) activity.findViewById(R.id.tiv_image_1).getLayoutParams()).topMargin);

        // one photo has no frames: the screen closes
        ArrayList<String> one = new ArrayList<>(Arrays.asList(photo("one", Color.RED)));
        Intent single = new Intent(activity, CollageImageActivity.class).putStringArrayListExtra("album", one);
        // The screen must already be finishing once setup returns.
        assertTrue(Robolectric.buildActivity(CollageImageActivity.class, single).setup().get().isFinishing());
    }

    @Test
    public void dragSwapsPhotosAndStoredOrder() throws Exception {
        final CollageImageActivity activity = collage(3).get();
        PrefsStore prefs = new PrefsStore(activity);
        // The stored order is taken before the swap so it can be compared with the order after it.
        JSONArray before = new JSONArray(prefs.getJArray());
        View first = activity.findViewById(R.id.tiv_image_1), third = activity.findViewById(R.id.tiv_image_3);
        // The assertion requires the long click to be handled, which starts the drag.
        assertTrue(first.performLongClick());
        // The drop carries the dragged view as its local state and is dispatched on slot 3. This
        // mimics dropping photo 1 onto photo 3 without running a real drag.
        third.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(first).build());
        assertEquals(COLOURS[2], shown(activity, 1));
        assertEquals(COLOURS[1], shown(activity, 2));
        // Photos 1 and 3 trade places, and slot 2 keeps photo 2.
        assertEquals(COLOURS[0], shown(activity, 3));
        JSONArray order = new JSONArray(prefs.getJArray());
        // With three entries, swapping the ends reverses the array, so entry i must equal entry 2
        // - i from before; for i = 0 that is before[2]. The entries are compared as strings
        // because JSONObject equality is identity.
        for (int i = 0; i < 3; i++) assertEquals(before.get(2 - i).toString(), order.get(i).toString());
        menu(activity, 0);
        tap(activity.findViewById(R.id.com_rec), 1, 0);
        // Changing the frame reloads the slots from the stored order, so the swapped colours must
        // come back.
        assertTrue("another frame keeps the swap", TestHost.waitFor(() -> shown(activity, 1) == COLOURS[2] && shown(activity, 3) == COLOURS[0]));
    }

    /** Which photos keep their left / top margin ("l", "t") per image count and frame. */
    @Test
    public void marginRulesPerFrame() throws Exception {
        // Each case is {count, frame, pattern}. The pattern has one two-character token per slot:
        // "l" if the left margin is 10 and "t" if the top margin is 10, "-" otherwise. For {4, 3,
        // "lt l- l- -t"}, slot 1 keeps both margins, slots 2 and 3 keep only the left, and slot 4
        // keeps only the top.
        Object[][] cases = {{2, 1, "lt -t"}, {3, 8, "lt -t -t"}, {4, 3, "lt l- l- -t"}, {5, 7, "lt lt -- lt --"}};
        for (Object[] c : cases) {
            int count = (Integer) c[0], frame = (Integer) c[1];
            // Each case opens its own activity with count photos.
            ActivityController<CollageImageActivity> controller = collage(count);
            CollageImageActivity activity = controller.get();
            menu(activity, 0);
            tap(activity.findViewById(R.id.com_rec), frame, 0);
            StringBuilder kept = new StringBuilder();
            for (int i = 0; i < count; i++) {
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) activity.findViewById(IDS[i]).getLayoutParams();
                kept.append(i > 0 ? " " : "").append(p.leftMargin == 10 ? "l" : "-").append(p.topMargin == 10 ? "t" : "-");
            }
            // The message, such as "4/3", names the failing count and frame.
            assertEquals(count + "/" + frame, c[2], kept.toString());
            // Each case's activity is torn down before the next case opens another.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tappedPhotoReplacedAndEdited() throws Exception {
        CollageImageActivity activity = collage(2).get();
        PrefsStore prefs = new PrefsStore(activity);
        String fresh = photo("fresh", Color.MAGENTA);
        // Its modified time is set a minute ahead so it is the newest file. The gallery tap at
        // position 0 expects it there.
        new File(fresh).setLastModified(System.currentTimeMillis() + 60000);
        View root = activity.findViewById(R.id.fl_container);
        click(root, R.id.tiv_image_1);
        // Tapping a slot reveals that slot's edit bar.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_editLayout1).getVisibility());
        click(root, R.id.tv_changeImg1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The "which" extra tells the gallery this pick replaces a collage photo.
        assertEquals("replaceImage", pick.getStringExtra("which"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        tap(gallery.findViewById(R.id.rec_img_sep), 0, 0);
        assertTrue(gallery.isFinishing());
        // The gallery finishes, and slot 1 shows the magenta photo without the collage being
        // resumed or recreated.
        assertEquals(Color.MAGENTA, shown(activity, 1));
        // The replacement is stored too: entry 0 of the stored array now holds the new path.
        assertEquals(fresh, new JSONArray(prefs.getJArray()).getJSONObject(0).getString("path"));

        click(root, R.id.tiv_image_2);
        click(root, R.id.tv_effect2);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the stored path of photo 2 (entry 1) as "uri", and "collage" as
        // "from".
        assertEquals(new JSONArray(prefs.getJArray()).getJSONObject(1).getString("path"), edit.getStringExtra("uri"));
        assertEquals("collage", edit.getStringExtra("from"));
        // Write access is granted before the editor is built, so pressing next saves without
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class, edit).setup().get();
        final ImageView slot = activity.findViewById(R.id.tiv_image_2);
        // The old bitmap is kept so the wait below can detect any new bitmap by identity.
        final Bitmap before = picture(slot);
        click(editor.findViewById(R.id.toolbar), R.id.iv_next);
        assertTrue(TestHost.waitFor(() -> picture(slot) != before));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppUtils.SAVE_FOLDER + "/.temp" + edit.getIntExtra("pos", -1) + ".png");
        assertEquals("file://" + saved.getAbsolutePath(), prefs.getLocalUri());
        // The slot shows exactly what was written to the temp file.
        assertTrue(picture(slot).sameAs(BitmapFactory.decodeFile(saved.getPath())));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void textStickerFromTheTextDialog() throws Exception {
        ActivityController<CollageImageActivity> controller = collage(2);
        CollageImageActivity activity = controller.get();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        menu(activity, 4);
        AddTextDialogFragment dialog = shownFragment(activity, AddTextDialogFragment.class);
        tap(dialog.getView().findViewById(R.id.rec_list), 2, 0);
        // Choosing a font before any text is typed only shows this toast.
        assertEquals("First Add Text", ShadowToast.getTextOfLatestToast());
        click(dialog.getView(), R.id.tv_done);
        assertNull(shownFragment(activity, AddTextDialogFragment.class));
        // Done with empty text closes the dialog and adds nothing: the sticker layer has no
        // visible pixel.
        assertTrue(pixels(stickers.createBitmap(), 0).isEmpty());

        menu(activity, 4);
        dialog = shownFragment(activity, AddTextDialogFragment.class);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.edtText)).setText("Hi");
        Typeface plain = ((TextView) view.findViewById(R.id.tv_preview)).getTypeface();
        tap(view.findViewById(R.id.rec_list), 3, 0);
        // Choosing font 3 changes the preview's typeface.
        assertNotEquals(plain, ((TextView) view.findViewById(R.id.tv_preview)).getTypeface());
        tap(view.findViewById(R.id.rec_colour), 4, R.id.tv_col);
        click(view, R.id.tv_done);
        // The stored text setting equals the font position tapped, 3.
        assertEquals(3, new PrefsStore(activity).getText());
        // The sticker is drawn with the chosen colour: some pixels exactly equal the value parsed
        // from "#F44336".
        assertFalse(pixels(stickers.createBitmap(), Color.parseColor("#F44336")).isEmpty());

        // turned while the dialog is open: the restored dialog has no listener, and Done just closes it
        menu(activity, 4);
        // recreate() builds a new activity instance, so the reference is taken again. The fragment
        // manager restores the open dialog into it.
        activity = controller.recreate().get();
        dialog = shownFragment(activity, AddTextDialogFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.edtText)).setText("Hi");
        click(dialog.getView(), R.id.tv_done);
        assertNull(shownFragment(activity, AddTextDialogFragment.class));
    }

    @Test
    public void stickerFromTheStickersDialog() throws Exception {
        CollageImageActivity activity = collage(2).get();
        menu(activity, 5);
        TabLayout tabs = shownFragment(activity, EmojiDialogFragment.class).getView().findViewById(R.id.tabs);
        // Every one of the ten tabs must carry an icon.
        assertEquals(10, tabs.getTabCount());
        for (int i = 0; i < 10; i++) assertNotNull(tabs.getTabAt(i).getIcon());
        int art = pickSticker(activity);
        // pickSticker closes the dialog, and it must then be gone from the fragment manager.
        assertNull(shownFragment(activity, EmojiDialogFragment.class));
        // The sticker's art is drawn into the sticker layer: its centre colour appears somewhere
        // in the layer's bitmap.
        assertFalse(pixels(((StickerView) activity.findViewById(R.id.sticker_view)).createBitmap(), art).isEmpty());
    }

    @Test
    public void nextSavesAfterPermissionAndResultDialogActs() throws Exception {
        CollageImageActivity activity = collage(2).get();
        PrefsStore prefs = new PrefsStore(activity);
        menu(activity, 5);
        int art = pickSticker(activity);
        // The test expects the save to be named after the value getMillis returns now.
        File out = new File(AppUtils.getImageFolder(), prefs.getMillis() + ".png");

        click(activity.findViewById(R.id.toolbar), R.id.iv_next);
        PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Without the permission, pressing next only asks for write access with request code 102,
        // and nothing is written yet.
        assertEquals(102, ask.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        assertFalse(out.exists());
        // The grant is set on the shadow application and the result is delivered by hand.
        // Robolectric does not call onRequestPermissionsResult on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(resultDialog(activity));
        Bitmap png = BitmapFactory.decodeFile(out.getPath());
        // In the saved PNG, photo 1 is at one eighth of the height and photo 2 at seven eighths,
        // on the centre column. With two photos, the frame stacks them.
        assertEquals(COLOURS[0], png.getPixel(png.getWidth() / 2, png.getHeight() / 8));
        assertEquals(COLOURS[1], png.getPixel(png.getWidth() / 2, png.getHeight() * 7 / 8));
        // The sticker placed by pickSticker is drawn into the saved picture at its centre.
        assertEquals(art, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // The saved file is registered with MediaStore: exactly one row has DATA equal to its
        // path.
        assertEquals(1, activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{out.getAbsolutePath()}, null).getCount());

        click(resultDialog(activity), R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share wraps an ACTION_SEND in a chooser. The stream Uri ends in the saved file's name.
        assertEquals(out.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        Fragment collage = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        click(activity.findViewById(R.id.toolbar), R.id.iv_next);
        click(resultDialog(activity), R.id.tv_edt);
        // Edit replaces the fragment in fl_container with a new instance, and the collage shows
        // both photos again.
        assertNotEquals(collage, activity.getSupportFragmentManager().findFragmentById(R.id.fl_container));
        assertTrue(TestHost.waitFor(() -> shown(activity, 2) == COLOURS[1]));

        click(activity.findViewById(R.id.toolbar), R.id.iv_next);
        click(resultDialog(activity), R.id.img_close);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, album.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(prefs.isActivityClear());
    }

    /** A picture that can't be written opens no result dialog and says so. */
    @Test
    public void failedSaveOpensNoResultDialog() throws Exception {
        CollageImageActivity activity = collage(2).get();
        // Granted up front, so pressing next saves at once without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A directory is made at the very path the PNG would be written to, so writing the file
        // fails. mkdirs returning true shows the path did not exist before.
        assertTrue(new File(AppUtils.getImageFolder(), new PrefsStore(activity).getMillis() + ".png").mkdirs());
        click(activity.findViewById(R.id.toolbar), R.id.iv_next);
        assertTrue(TestHost.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.toast_unexpected_error), ShadowToast.getTextOfLatestToast());
        assertNull(shownFragment(activity, ImageDisplayDialogFragment.class));
    }

    /** The result dialog's view once the save in progress has finished. */
    private static View resultDialog(FragmentActivity activity) {
        // The result of waitFor is not asserted. If the dialog never shows, shownFragment returns
        // null and getView throws, which fails the test.
        TestHost.waitFor(() -> shownFragment(activity, ImageDisplayDialogFragment.class) != null);
        return shownFragment(activity, ImageDisplayDialogFragment.class).getView();
    }

    /** Moves, zooms, flips and deletes a text sticker with touches and its corner icons. */
    @Test
    public void stickerMovedZoomedFlippedDeleted() throws Exception {
        TestHost.startHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalEditorActivity.class).setData(Uri.fromFile(new File(photo("pe", Color.BLUE))));
        PersonalEditorActivity activity = Robolectric.buildActivity(PersonalEditorActivity.class, intent).setup().get();
        // On the Personal Editor, menu position 3 opens the text dialog.
        menu(activity, 3);
        View dialog = shownFragment(activity, AddTextDialogFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.edtText)).setText("L");
        click(dialog, R.id.tv_done);
        StickerView view = activity.findViewById(R.id.sticker_view);
        Rect text = pixels(view.createBitmap(), 0);
        assertFalse(text.isEmpty());

        // A new sticker is centred and scaled to fit half the view.
        TextSticker probe = new TextSticker(activity);
        probe.setText("L");
        probe.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        probe.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        probe.resizeText();
        // The sticker is scaled to fit half the view on both axes. For a 400×600 view and a 100×50
        // probe, scale = min(200/100, 300/50) = 2.
        float scale = Math.min(view.getWidth() / 2f / probe.getWidth(), view.getHeight() / 2f / probe.getHeight());
        // (cx, cy) is the sticker's centre after a move of (30, 20). w and h are half the scaled
        // width and height, so (cx ± w, cy ± h) are its corners, where the icons sit.
        float cx = view.getWidth() / 2f + 30, cy = view.getHeight() / 2f + 20, w = probe.getWidth() * scale / 2, h = probe.getHeight() * scale / 2;

        // Dragging from the old centre to the new one shifts the visible bounds by exactly (30,
        // 20).
        touch(view, cx - 30, cy - 20, cx, cy);
        Rect moved = pixels(view.createBitmap(), 0);
        assertEquals(text.left + 30, moved.left);
        assertEquals(text.top + 20, moved.top);

        // Dragging the bottom-right corner outward to 1.25 times its distance from the centre
        // zooms about the centre. The width grows by 1.25 and the centre x stays within 3 px.
        touch(view, cx + w, cy + h, cx + w * 1.25f, cy + h * 1.25f);
        Rect zoomed = pixels(view.createBitmap(), 0);
        assertEquals(moved.width() * 1.25f, zoomed.width(), 3);
        assertEquals(moved.centerX(), zoomed.centerX(), 3);

        // "L" has most of its ink on the left, so the ratio is above 2 before the flip.
        assertTrue(leftOverRight(view.createBitmap()) > 2);
        // A tap on the top-right corner, down and up at the same point, mirrors the sticker, so
        // the ratio drops below 0.5.
        touch(view, cx + w * 1.25f, cy - h * 1.25f, cx + w * 1.25f, cy - h * 1.25f);
        assertTrue(leftOverRight(view.createBitmap()) < 0.5f);

        touch(view, cx - w * 1.25f, cy - h * 1.25f, cx - w * 1.25f, cy - h * 1.25f);
        // A tap on the top-left corner removes the sticker, leaving no visible pixel.
        assertTrue(pixels(view.createBitmap(), 0).isEmpty());
    }

    /** A touch going down at the first point and up at the last. */
    private static void touch(View view, float... xy) {
        // xy holds x, y pairs. An odd length would throw when xy[i + 1] is read.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair goes down and each later pair moves. With a single pair the touch is
            // a tap: down and up at one point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The event times are t + i, so each event is later than the one before.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // The up event's time, t + xy.length, comes after every move, and it reuses the last
        // point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(getMainLooper()).idle();
    }
}
