/*
 * Wraps a Dialog with no title whose only content is a platform ProgressBar. create() builds it,
 * the chained setters change its window or cancel behaviour, and show() and dismiss() pass
 * straight to the dialog.
 */
package com.talritro.pixart.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner: a dialog holding an indeterminate ProgressBar.
 */
public class ProgressHelper {

    public enum ProgressStyle {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;

    private ProgressHelper(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // A transparent window background means only the spinner shows over the dimmed screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static ProgressHelper create(Context context) {
        return new ProgressHelper(context);
    }

    /**
     * SPIN_INDETERMINATE is the only style, so there is nothing to change.
     */
    public ProgressHelper setStyle(ProgressStyle style) {
        return this;
    }

    public ProgressHelper setDimAmount(float dimAmount) {
        // The window belongs to the dialog built in the constructor, so this can be called before
        // show().
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public ProgressHelper setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
