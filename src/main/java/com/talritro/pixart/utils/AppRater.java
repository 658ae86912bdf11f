/*
 * Counts app launches and the first-launch time in the "pixArt" preferences, and decides when to
 * show a rating dialog. recordLaunch has to run first, because it loads the stored values into the
 * static fields that isPromptDue reads. maybeShowPrompt checks those fields and, if a prompt is
 * due, calls showRatingPrompt. A positive rating opens the store listing and saves an opt-out,
 * which the next recordLaunch picks up.
 */
package com.talritro.pixart.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talritro.pixart.rating.RatingDialog;

import java.util.Date;

public class AppRater {
    // Set the thresholds for when to prompt the user
    // after X days or N launches, call to plead for a rating
    public static class RatingThresholds {
        private int days = 0;
        private int launches = 0;
        private int pendingCount = 0;
        private int dismissCount = 0;

        /**
         * The defaults are 2 days and 2 launches, so with the default thresholds a prompt becomes
         * due on the second recorded launch.
         */
        public RatingThresholds() {
            this(2, 2);
        }
        public RatingThresholds(int d, int l) {
            this.days = d;
            this.launches = l;
        }
    }

    private static RatingThresholds thresholds = new RatingThresholds();
    private static int launchTimes = 0;
    private static Date installDate = new Date();
    /**
     * This is copied from preferences only in recordLaunch. An opt-out written by setOptOut
     * therefore takes effect at the next recordLaunch, not in the current session.
     */
    private static boolean optedOut = false;

    public static void recordLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences("pixArt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long date_firstLaunch = settings.getLong("rta_install_date", 0);
        // A stored 0 means no first launch has been saved yet. The current time is saved once and
        // kept on every later launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = (new Date()).getTime();
            editor.putLong("rta_install_date", date_firstLaunch);
        }
        // The count is read back from storage before incrementing, so the static value always
        // matches the persisted count across process restarts.
        launchTimes = settings.getInt("rta_launch_times", 0);
        launchTimes++;
        editor.putInt("rta_launch_times", launchTimes);
        // The flag is reset on every launch, and markRated sets it back to true when the dialog is
        // shown.
        editor.putBoolean("rate_review",false);

        editor.apply();
        installDate = new Date(date_firstLaunch);
        optedOut = settings.getBoolean("rta_opt_out", false);
    }

    private static boolean isPromptDue() {
        if (optedOut) return false; // user has opted out of further prompts

        // The launch count is checked before elapsed time, so with the defaults the second launch
        // is due whatever the number of days.
        if (launchTimes >= thresholds.launches) return true;

        long millisecondsSinceFirstLaunch = (new Date()).getTime() - installDate.getTime();
        // The value is cast to long before multiplying so the product cannot overflow int. For
        // example, 2 days gives 172,800,000 ms, while 25 days (2,160,000,000 ms) would already
        // exceed the int range.
        long thresholdTimeframeInMillis = (long) thresholds.days * 1000 * 60 * 60 * 24;
        return millisecondsSinceFirstLaunch >= thresholdTimeframeInMillis;
    }

    private static void setOptOut(final Context context, boolean optout) {
        SharedPreferences settings = context.getSharedPreferences("pixArt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rta_opt_out", optout);
        editor.apply();
    }

    public static boolean maybeShowPrompt(final Context context) {
        boolean prompted = false;

        if (isPromptDue()) {
            showRatingPrompt(context);
            prompted = true;
        }
        return prompted;
    }

    public static void showRatingPrompt(final Context context) {
        final RatingDialog rating = new RatingDialog(context);

        rating.setListener(new RatingDialog.RatingListener() {
            @Override
            public void onCancel() {
                rating.dismiss();
            }

            @Override
            public void onPositiveRating(float stars) {
                String appPackageName = context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appPackageName));
                context.startActivity(intent);
                // Persisting the opt-out means later recordLaunch calls load it, and isPromptDue
                // then returns false.
                setOptOut(context, true);
                rating.dismiss();
            }

            @Override
            public void onNegativeRating(float stars) {
            }
        });

        // The flag is written as soon as the dialog is built, whatever the user later picks.
        markRated(context);
        rating.show();
    }
    private static void markRated(final Context context) {
        SharedPreferences settings = context.getSharedPreferences("pixArt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rate_review", true);

        editor.apply();
    }
}
