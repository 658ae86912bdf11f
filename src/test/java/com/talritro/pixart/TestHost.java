package com.talritro.pixart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talritro.pixart.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AdConfigServer;
import host.MediaStoreProvider;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins the stand-ins of stubs/ to a Robolectric run: the ad-config server on the port of AppUtils.CONFIG_URL, the
 * media store, a fresh FileProvider, and the main looper that Glide, Volley and the save tasks post to.
 */
public final class TestHost {
    private static boolean serverUp;

    private TestHost() {
    }

    public static void startHost() throws IOException {
        synchronized (TestHost.class) {
            if (!serverUp) {
                try {
                    AdConfigServer.start(URI.create(AppUtils.CONFIG_URL).getPort(), new File("stubs/host/ad-config.properties"));
                } catch (BindException alreadyRunning) {
                    // another sandbox of this run started it
                }
                serverUp = true;
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // FileProvider keeps the storage roots it met first; each test has a storage folder of its own
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Writes a solid-colour PNG picture, as a camera or another app would leave it. */
    public static File picture(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws a view as the screen shows it. */
    public static Bitmap screenshot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view with the given id in the list's item at that position, scrolled into view. */
    public static View item(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The colour at the middle of the picture an image view holds. */
    public static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
