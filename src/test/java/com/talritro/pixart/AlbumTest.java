/*
 * Robolectric tests with native graphics. Setup writes three coloured pictures with spaced
 * modification times, plus a text file, into the image folder, and the tests then drive
 * AlbumActivity and FullScreenViewActivity. The colour read from a grid cell, or from a screenshot
 * at the pager's centre, tells which picture is shown, so order checks need no file names. The
 * tests cover newest-first order, opening a tapped position, swiping, sharing, deleting down to an
 * empty folder, the storage permission request and a delete that fails.
 */
package com.talritro.pixart;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.pixart.ui.AlbumActivity;
import com.talritro.pixart.ui.FullScreenViewActivity;
import com.talritro.pixart.utils.AppUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Album and the full-screen view over the saved pictures of AppUtils.getImageFolder(). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /** Saved oldest first: p0 red, p1 green, p2 blue. */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Index i holds the file coloured COLOURS[i]; the delete checks look files up here.
     */
    private final File[] saved = new File[3];

    @Before
    public void setUp() throws Exception {
        TestHost.startHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 3; i++) {
            saved[i] = TestHost.picture(new File(AppUtils.getImageFolder(), "p" + i + ".png"), 40, 40, COLOURS[i]);
            // Times of 1, 2 and 3 billion ms make p2 the newest and p0 the oldest.
            assertTrue(saved[i].setLastModified(1_000_000_000L * (i + 1)));
        }
        // The suffix filter must leave this out, so the grid counts three items.
        assertTrue(new File(AppUtils.getImageFolder(), "notes.txt").createNewFile());
    }

    @Test
    public void albumShowsNewestFirstAndOpensTheTappedPicture() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv_albumImages);
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView cell = (ImageView) TestHost.item(grid, i, R.id.iv_allImg);
            assertTrue(TestHost.waitFor(() -> cell.getDrawable() != null));
            // Newest first: cell 0 is blue (p2), cell 1 is green and cell 2 is red.
            assertEquals(COLOURS[2 - i], TestHost.centre(cell));
        }
        // Cell 1 is p1, so the full-screen view started with its position must show green.
        TestHost.item(grid, 1, R.id.iv_allImg).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), open.getComponent().getClassName());
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, open).setup().get();
        assertEquals(Color.GREEN, shown(full));
    }

    @Test
    public void fullScreenSwipesSharesDeletesAndGoesBack() {
        // With no position extra, the view starts at page 0, the newest picture.
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        ViewPager pager = full.findViewById(R.id.vp_albumImages);
        assertEquals(Color.BLUE, shown(full));
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.GREEN, shown(full));

        // Share wraps an ACTION_SEND in a chooser; its stream is a content Uri from the app's
        // provider that names the current page's file.
        full.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talritro.pixart.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Pixart/p1.png"));

        // Deleting page 1 removes p1 from disk and from the pager. p0 moves into page 1, so red
        // shows, and a message dialog confirms the delete.
        full.findViewById(R.id.fab_del).performClick();
        assertFalse(saved[1].exists());
        assertTrue(saved[0].exists() && saved[2].exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Color.RED, shown(full));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(full.getString(R.string.img_del), message.getText().toString());

        full.findViewById(R.id.fab_back).performClick();
        assertTrue(full.isFinishing());
    }

    /** Deleting on the last page moves back one page; deleting the only picture left closes the screen. */
    @Test
    public void deletingTheLastPictureClosesTheScreenAndEmptiesTheAlbum() {
        // The album screen stays open underneath, so its later resume must reload the emptied
        // folder.
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class).setup();
        // Position 2 is the last page, which holds the oldest picture, p0.
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        ViewPager pager = full.findViewById(R.id.vp_albumImages);
        View delete = full.findViewById(R.id.fab_del);
        delete.performClick();
        assertFalse(saved[0].exists());
        // Deleting the last page moves back to page 1, now the last page, which shows p1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.GREEN, shown(full));
        delete.performClick();
        // One picture is still left, so the screen stays open.
        assertFalse(full.isFinishing());
        delete.performClick();
        assertTrue(full.isFinishing());
        assertEquals(0, pager.getAdapter().getCount());
        // Only notes.txt is left in the folder.
        assertEquals(1, new File(AppUtils.getImageFolder()).list().length);

        // The resume rebuilds the path list, which is now empty.
        album.pause().resume();
        assertEquals(0, ((RecyclerView) album.get().findViewById(R.id.rv_albumImages)).getAdapter().getItemCount());
    }

    /**
     * Without storage access the screen asks once, though the permission dialog pauses and resumes it; a picture
     * that the delete cannot remove keeps its page and brings no "deleted" message.
     */
    @Test
    public void fullScreenAsksOnceAndKeepsAPictureItCannotDelete() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File kept = new File(AppUtils.getImageFolder(), "kept.png");
        // A directory named like a picture and kept non-empty, so File.delete() cannot remove it.
        assertTrue(new File(kept, "inside.png").mkdirs());
        // The newest of the four entries, so it sits on page 0, where the delete is pressed.
        assertTrue(kept.setLastModified(4_000_000_000L));
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(FullScreenViewActivity.class).setup();
        FullScreenViewActivity full = controller.get();
        PermissionsRequest ask = shadowOf(full).getLastRequestedPermission();
        assertEquals(111, ask.requestCode);
        // The permission dialog pauses and resumes the screen; getting the same request object
        // back shows no second request was made.
        controller.pause().resume();
        assertSame(ask, shadowOf(full).getLastRequestedPermission());

        ViewPager pager = full.findViewById(R.id.vp_albumImages);
        full.findViewById(R.id.fab_del).performClick();
        assertTrue(kept.exists());
        // The three pictures and the kept directory all stay in the pager.
        assertEquals(4, pager.getAdapter().getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Sends four events 20 ms apart, moving from 90% to 30% of the width, then runs the looper for
     * a second so the page settles.
     */
    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], pager.getWidth() * (0.9f - 0.2f * i), y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The colour at the middle of the pager as the screen shows it, once Glide has loaded the page. */
    private static int shown(FullScreenViewActivity full) {
        // Takes a screenshot of the root view and samples it at the pager's centre, in window
        // coordinates.
        View pager = full.findViewById(R.id.vp_albumImages);
        View root = pager.getRootView();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int[] colour = new int[1];
        assertTrue(TestHost.waitFor(() -> {
            colour[0] = TestHost.screenshot(root).getPixel(at[0] + pager.getWidth() / 2, at[1] + pager.getHeight() / 2);
            // Passes once the sampled pixel is one of the picture colours, which rules out a page
            // that is still loading.
            return colour[0] == COLOURS[0] || colour[0] == COLOURS[1] || colour[0] == COLOURS[2];
        }));
        return colour[0];
    }
}
