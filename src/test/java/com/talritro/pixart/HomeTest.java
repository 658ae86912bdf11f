/*
 * Drives MainActivity under Robolectric and checks what it leaves behind: launch counts, opt-out
 * flag and ad ids in the "pixArt" preferences, the intents it starts, the dialogs and toasts it
 * shows, and the drawer's state. Each test first starts TestHost. Tests that need a chosen
 * ad-config reply call answer, which replaces the default ProxySelector so every URI goes to one
 * loopback port, and tearDown puts the saved selector back and stops any server. The helpers read
 * Robolectric's list of shown dialogs, advance the paused main looper's clock and pop the queue of
 * started intents, so assertions depend on that queue's order.
 */
package com.talritro.pixart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.talritro.pixart.collage.ImageDisplayDialogFragment;
import com.talritro.pixart.rating.RatingDialog;
import com.talritro.pixart.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import host.AdConfigServer;
import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen, its menu, leaving, the rating prompt and the font override. Where a test needs its own ad-config
 * answer, the app's post is routed (by a ProxySelector, restored afterwards) to a server of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * The page that the update dialog, a positive rating and the result dialog's star are each
     * expected to open. The drawer's first item uses an http form of it, which is checked
     * separately.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.talritro.pixart";
    /**
     * Read when the test instance is built, before any answer call, so that tearDown can restore
     * whatever selector was in place.
     */
    private final ProxySelector defaultProxies = ProxySelector.getDefault();
    /**
     * Null until answer starts a server with properties, which is why the stop in tearDown is
     * guarded.
     */
    private AdConfigServer server;

    @Before
    public void setUp() throws IOException {
        TestHost.startHost();
    }

    @After
    public void tearDown() {
        // Runs after each test and also at the start of answer, so a second answer call replaces
        // the earlier route and server instead of stacking them.
        ProxySelector.setDefault(defaultProxies);
        if (server != null) server.stop();
    }

    /** Routes the app's config post to a server answering from these properties, or to a port where nothing listens. */
    private void answer(String properties) throws IOException {
        tearDown();
        int port;
        // Port 0 makes the system pick a free port. The socket closes at the end of this block, so
        // with null properties nothing listens there and the app's post fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        if (properties != null) {
            // The server answers from a file, so the properties text is first written to a
            // temporary file as UTF-8.
            File file = File.createTempFile("adconfig", ".properties");
            Files.write(file.toPath(), properties.getBytes(StandardCharsets.UTF_8));
            server = AdConfigServer.start(port, file);
        }
        // Every URI is sent to this one HTTP proxy on the loopback address, so the app's request
        // reaches the local port whatever host it names. connectFailed ignores failures, leaving
        // the app to handle them.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static MainActivity launch() {
        // setup() takes a new activity through its start-up lifecycle. The preferences outlive
        // each activity, so calling this repeatedly within a test acts like relaunching the app.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The tests read the counters, opt-out flag and ad ids from this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pixArt", 0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts every RatingDialog shown so far in the test, dismissed ones included. A count that
     * stays the same after a launch therefore means no new prompt appeared.
     */
    private static int prompts() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof RatingDialog) count++;
        }
        return count;
    }

    private static RatingDialog latestPrompt() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the list from the end so the newest prompt is returned, or null if none was shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof RatingDialog) return (RatingDialog) shown.get(i);
        }
        return null;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs the tasks due in that span, which lets
        // drawer animations and timed behaviour finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent started(MainActivity activity) {
        // Each call removes one intent from the shadow's queue and returns null once the queue is
        // empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeCountsLaunchStoresAdIdsAsksForUpdateAndPrompts() throws Exception {
        // Every key is prefixed with this app's package, and the reply includes a version of 2.0.
        // The test expects the ids to be stored and an update dialog to appear.
        answer("password=YOUR_PASSWORD\ncom.talritro.pixart.bid=b2\ncom.talritro.pixart.nid=n2\n"
                + "com.talritro.pixart.iid=i2\ncom.talritro.pixart.bmrid=r2\ncom.talritro.pixart.version=2.0\n");
        MainActivity activity = launch();
        // On the first launch the counter is 1, no rating prompt is shown, and the
        // medium-rectangle container holds exactly one AdView.
        assertEquals(1, prefs().getInt("rta_launch_times", 0));
        assertEquals(0, prompts());
        ViewGroup rect = activity.findViewById(R.id.banner_med_rect);
        assertEquals(1, rect.getChildCount());
        assertTrue(rect.getChildAt(0) instanceof AdView);

        // The config arrives asynchronously, so the test polls until bmrId is stored before it
        // reads the other ids.
        assertTrue(TestHost.waitFor(() -> "r2".equals(prefs().getString("bmrId", ""))));
        assertEquals("b2", prefs().getString("bId", ""));
        assertEquals("n2", prefs().getString("nId", ""));
        assertEquals("i2", prefs().getString("iId", ""));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(text(R.string.update_msg), ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the store page. The idle lets any posted work run before the
        // intent is read.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE, started(activity).getDataString());

        // The second launch raises the counter to 2, and by then a rating prompt is showing.
        launch();
        assertEquals(2, prefs().getInt("rta_launch_times", 0));
        assertTrue(latestPrompt().isShowing());
    }

    @Test
    public void drawerMenuSendsIntentsAndBackClosesIt() {
        MainActivity activity = launch();
        RecyclerView menu = activity.findViewById(R.id.rec_menu);
        View parent = menu;
        while (!(parent instanceof MenuDrawer)) parent = (View) parent.getParent();
        MenuDrawer drawer = (MenuDrawer) parent;
        Intent[] sent = new Intent[3];
        // Each round opens the drawer, waits for the animation, taps item i and checks that the
        // drawer closed. The asserts below show items 0, 1 and 2 to be the store page, a share
        // chooser and the developer page.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.img_drawer).performClick();
            idle(1000);
            assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
            menu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_item_menu).performClick();
            idle(1000);
            assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
            sent[i] = started(activity);
        }
        assertEquals(Intent.ACTION_VIEW, sent[0].getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.talritro.pixart", sent[0].getDataString());
        assertEquals(Intent.ACTION_CHOOSER, sent[1].getAction());
        Intent share = sent[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the store link that item 0 opened.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(sent[0].getDataString()));
        assertEquals(Intent.ACTION_VIEW, sent[2].getAction());
        assertTrue(sent[2].getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        activity.findViewById(R.id.img_drawer).performClick();
        idle(1000);
        // With the drawer open, back only closes it: no exit toast is shown and the activity keeps
        // running.
        activity.onBackPressed();
        idle(1000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Even on the first launch, the first back shows the custom exit toast and also a rating
        // prompt.
        assertTrue(ShadowToast.showedCustomToast("Press Back again to exit", R.id.text_toast));
        assertEquals(1, prompts());
        latestPrompt().findViewById(R.id.btn_ratingCancel).performClick();
        // 2000 ms later the window for a second press has passed, so the activity is not
        // finishing.
        idle(2000);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        // This back shows a second toast but no second rating prompt.
        assertEquals(1, prompts());
        // 1900 ms is still inside the two-second window, so the next back finishes the activity.
        idle(1900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptCancelAndPositiveRating() {
        launch();
        // The first launch shows no prompt and the second does. Cancel closes it without starting
        // anything and without setting rta_opt_out, so the third launch prompts again and the
        // count reaches 2.
        assertEquals(0, prompts());
        MainActivity activity = launch();
        RatingDialog prompt = latestPrompt();
        prompt.findViewById(R.id.btn_ratingCancel).performClick();
        assertFalse(prompt.isShowing());
        assertNull(started(activity));
        assertFalse(prefs().getBoolean("rta_opt_out", false));

        activity = launch();
        prompt = latestPrompt();
        assertEquals(2, prompts());
        ((RatingBar) prompt.findViewById(R.id.rb_rating)).setRating(5);
        prompt.findViewById(R.id.btn_ratingSubmit).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(STORE, started(activity).getDataString());
        assertTrue(prefs().getBoolean("rta_opt_out", false));

        launch();
        assertEquals(2, prompts());
    }

    @Test
    public void resultDialogStarRatesLikeAPositiveRating() throws Exception {
        MainActivity activity = launch();
        // Writes a 40x40 image to the cache. The result dialog is then looked up by an empty tag,
        // which is the tag the test expects showResultDialog to use.
        File picture = TestHost.picture(new File(activity.getCacheDir(), "result.png"), 40, 40, 0xff336699);
        activity.showResultDialog(picture.getPath(), "pe");
        shadowOf(getMainLooper()).idle();
        ImageDisplayDialogFragment result = (ImageDisplayDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        View star = result.getView().findViewById(R.id.img_star);
        assertEquals(View.VISIBLE, star.getVisibility());
        // Tapping the star has the same effect as a positive rating: it opens the store, sets
        // rta_opt_out and removes the dialog.
        star.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE, started(activity).getDataString());
        assertTrue(prefs().getBoolean("rta_opt_out", false));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));

        activity.showResultDialog(picture.getPath(), "pe");
        shadowOf(getMainLooper()).idle();
        result = (ImageDisplayDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // Once the user has opted out, the star is hidden. The second launch in this test, which
        // would normally prompt, shows nothing, so prompts() stays 0.
        assertEquals(View.GONE, result.getView().findViewById(R.id.img_star).getVisibility());
        launch();
        assertEquals(0, prompts());
    }

    @Test
    public void ratingIsDueAfterTwoLaunchesOrTwoDays() {
        // One day is 86,400,000 ms.
        long day = 24 * 60 * 60 * 1000L;
        // The install date is one minute short of two days and this is the first launch, so
        // neither rule is met and no prompt appears.
        prefs().edit().putLong("rta_install_date", new Date().getTime() - 2 * day + 60000).commit();
        launch();
        assertEquals(0, prompts());
        // The install date is now a minute past two days. The counter is reset so that this launch
        // counts only 1, which means the prompt it shows can come only from the two-day rule.
        prefs().edit().putLong("rta_install_date", new Date().getTime() - 2 * day - 60000).putInt("rta_launch_times", 0).commit();
        launch();
        assertEquals(1, prompts());
    }

    @Test
    public void adIdsStaySeededWhenServerRefusesOrIsDown() throws Exception {
        prefs().edit().putString("bId", "saved").commit();
        // The banner id is seeded and the reply carries keys only for another package. The first
        // round gets that reply; after answer(null) the second round finds nothing listening on
        // the port.
        answer("password=YOUR_PASSWORD\nother.app.bid=b2\nother.app.version=2.0\n");
        for (int run = 0; run < 2; run++) {
            launch();
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(TestHost.waitFor(() -> !progress.isShowing()));
            // The progress dialog is still the latest dialog, so no update dialog followed it. The
            // saved bId survives, and the other ids fall back to the values in the string
            // resources.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertEquals("saved", prefs().getString("bId", ""));
            assertEquals(text(R.string.native_id), prefs().getString("nId", ""));
            assertEquals(text(R.string.rect_id), prefs().getString("bmrId", ""));
            assertEquals(text(R.string.inter_id), prefs().getString("iId", ""));
            answer(null);
        }
    }

    @Test
    public void robotoReplacesSerifInTheAppTexts() {
        MainActivity activity = launch();
        // Takes the collage tile's first child as the sample text view.
        TextView title = (TextView) ((ViewGroup) activity.findViewById(R.id.ll_coll)).getChildAt(0);
        Paint roboto = new Paint(title.getPaint());
        roboto.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        Paint serif = new Paint(title.getPaint());
        serif.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        String sample = "Collage Maker 123";
        // The title reports Typeface.SERIF, yet its width matches a Roboto paint within 0.01 and
        // differs from a real serif face by more than 1 px. This shows that text set to SERIF is
        // drawn with the Roboto asset.
        assertSame(Typeface.SERIF, title.getTypeface());
        assertEquals(roboto.measureText(sample), title.getPaint().measureText(sample), 0.01f);
        assertNotEquals(serif.measureText(sample), title.getPaint().measureText(sample), 1f);
    }
}
