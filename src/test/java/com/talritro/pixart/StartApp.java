/*
 * Starts MainActivity under Robolectric with native drawing, waits until the ad config that
 * TestHost's server hands out has reached the app's preferences, checks that the four home entries
 * are visible, and saves a PNG of the whole home window.
 */
package com.talritro.pixart;

import android.graphics.Bitmap;
import android.view.View;

import com.talritro.pixart.ui.MainActivity;
import com.talritro.pixart.utils.PrefsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start on this machine: MainActivity in Robolectric with the stand-in ad-config server and media store,
 * and a screenshot of the home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void homeScreenAfterAdConfig() throws Exception {
        // The config server and media provider must be up before the activity is built, so that
        // whatever the activity asks for during setup() can be answered.
        TestHost.startHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PrefsStore prefs = new PrefsStore(activity);
        // This is the same file TestHost passes to AdConfigServer.start, so the expected bid is
        // the one served.
        final Properties config = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/host/ad-config.properties")) {
            config.load(in);
        }
        // waitFor idles the main looper up to 500 times with 10 ms sleeps (about five seconds),
        // letting queued responses reach the preferences.
        assertTrue("ad config fetched", TestHost.waitFor(() -> prefs.getBId().equals(config.getProperty("com.talritro.pixart.bid"))));

        // Any home view's root view is the whole window, so the screenshot shows the full screen.
        View home = activity.findViewById(R.id.ll_coll).getRootView();
        for (int id : new int[]{R.id.ll_coll, R.id.ll_myAlb, R.id.ll_pip, R.id.ll_pe}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            TestHost.screenshot(home).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
    }
}
