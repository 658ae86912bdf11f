/*
 * Static values shared across the app: the config address, the picture folder names and a table of
 * sticker drawable ids filled once at class load. It also holds two AlertDialog helpers.
 */
package com.talritro.pixart.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.talritro.pixart.R;

/**
 * App-wide constants (folders, ad-config address, sticker drawables) and two simple dialogs.
 */
public class AppUtils {

    /**
     * Can be overridden with the pixart.config.url system property; otherwise the local default
     * applies.
     */
    public static final String CONFIG_URL = System.getProperty("pixart.config.url", "http://localhost:8765/adconfig");
    public static final String FOLDER_NAME = "Pixart";
    public static final String SAVE_FOLDER = FOLDER_NAME + "/.temp";

    /**
     * Row r holds R.drawable.sticker_r_0, sticker_r_1, ... in order.
     */
    public static final int[][] emojiIcons = new int[10][];

    static {
        // Each row size says how many sticker_row_i drawables that row looks up, so adding a
        // sticker means raising its row's count here.
        int[] sizes = {4, 4, 4, 22, 11, 4, 4, 4, 13, 78};
        for (int row = 0; row < sizes.length; row++) {
            emojiIcons[row] = new int[sizes[row]];
            for (int i = 0; i < sizes[row]; i++) {
                try {
                    // Looks the id up by reflection on the generated R.drawable class. A missing
                    // name throws, which fails the static initialisation of AppUtils and so breaks
                    // its first use.
                    emojiIcons[row][i] = R.drawable.class.getField("sticker_" + row + "_" + i).getInt(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static String getImageFolder() {
        // Ends with a slash, so callers can append a file name directly.
        return Environment.getExternalStorageDirectory() + "/" + FOLDER_NAME + "/";
    }

    public static void showUpdateDialog(final Activity activity, String message, String button) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this app's own package id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }

    public static void showMessage(Activity activity, String message, String title) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
