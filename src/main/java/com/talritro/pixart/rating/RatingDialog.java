/*
 * Inflates dialog_rating and wires its submit and cancel buttons to onClick. Each click goes to
 * one of the three RatingListener callbacks, which gets the current star value.
 */
package com.talritro.pixart.rating;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.talritro.pixart.R;

/**
 * Asks for a star rating. Submit reports four or more stars as positive, fewer as negative; the
 * listener decides when to dismiss.
 */
public class RatingDialog extends Dialog implements View.OnClickListener {

    private final RatingBar ratingBar;
    private RatingListener listener;

    public RatingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        ratingBar = findViewById(R.id.rb_rating);
        findViewById(R.id.btn_ratingSubmit).setOnClickListener(this);
        findViewById(R.id.btn_ratingCancel).setOnClickListener(this);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener a click does nothing, and since nothing here dismisses, the dialog
        // stays open.
        if (listener == null)
            return;
        float stars = ratingBar.getRating();
        // Any click that is not cancel counts as submit; for example, 4.0 stars is positive and
        // 3.5 is negative.
        if (view.getId() == R.id.btn_ratingCancel)
            listener.onCancel();
        else if (stars >= 4)
            listener.onPositiveRating(stars);
        else
            listener.onNegativeRating(stars);
    }

    public interface RatingListener {
        void onCancel();

        void onPositiveRating(float stars);

        void onNegativeRating(float stars);
    }
}
