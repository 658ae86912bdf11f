/*
 * Crop screen started by ImageCropper.start. It reads the source, destination, ratio and output
 * options from the launching intent, shows the picture and resizes the border frame to the crop
 * area after every layout. On Done, crop() decodes the source, cuts the centred area from the full
 * bitmap using the same cropSize rule, shrinks it to the max size and compresses it to the
 * destination. The result code and extras are what ImageCropper.getOutput and getError read.
 */
package com.talritro.pixart.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talritro.pixart.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ImageCropper screen: shows the picture with the largest centred area of the aspect ratio
 * framed. Done writes that area, scaled down to the max size, to the destination.
 */
public class CropActivity extends Activity implements View.OnClickListener {

    private Uri source, destination;
    private float ratioX, ratioY;
    private ImageView imageView;
    private View frameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent intent = getIntent();
        source = intent.getParcelableExtra(ImageCropper.EXTRA_SOURCE);
        destination = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        // A missing extra gives a ratio of 0, and then cropSize returns the full size, so the
        // whole picture is kept.
        ratioX = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_X, 0);
        ratioY = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_Y, 0);
        imageView = (ImageView) findViewById(R.id.iv_cropImage);
        frameView = findViewById(R.id.v_cropFrame);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.round(2 * getResources().getDisplayMetrics().density),
                ContextCompat.getColor(this, R.color.colorAccent));
        frameView.setBackground(border);
        findViewById(R.id.tv_cropDone).setOnClickListener(this);
        findViewById(R.id.tv_cropCancel).setOnClickListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Posted so that the frame's layout params change after the current layout pass
                // has finished.
                frameView.post(new Runnable() {
                    @Override
                    public void run() {
                        placeFrame();
                    }
                });
            }
        });
        // Set after the listener is added, so the layout caused by the new image also sizes the
        // frame.
        imageView.setImageURI(source);
    }

    /**
     * Sizes the frame to the largest centred rect of the ratio inside the fit-centred picture.
     */
    private void placeFrame() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;
        // Fit-centre scale. For example, a 2000x1000 picture in a 1000x800 view gives 0.5 and is
        // shown at 1000x500; a 1:1 ratio then frames 500x500.
        float scale = Math.min((float) imageView.getWidth() / drawable.getIntrinsicWidth(),
                (float) imageView.getHeight() / drawable.getIntrinsicHeight());
        int[] size = cropSize(Math.round(drawable.getIntrinsicWidth() * scale), Math.round(drawable.getIntrinsicHeight() * scale));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
        // The params are replaced only when the size changes, because setLayoutParams requests
        // another layout.
        if (params.width != size[0] || params.height != size[1]) {
            frameView.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER));
        }
    }

    private int[] cropSize(int width, int height) {
        if (ratioX <= 0 || ratioY <= 0)
            return new int[]{width, height};
        // Compares the shapes by cross-multiplying instead of dividing. For example, 400x300 at
        // 1:1 is wider than the ratio, so the height stays at 300 and the width becomes 300.
        if (width * ratioY > height * ratioX)
            return new int[]{Math.round(height * ratioX / ratioY), height};
        return new int[]{width, Math.round(width * ratioY / ratioX)};
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cropDone) {
            try {
                crop();
                setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, destination));
            } catch (Throwable e) {
                // Any Throwable, including a decode or write failure, is returned under result
                // code 96 for ImageCropper.getError.
                setResult(96, new Intent().putExtra(ImageCropper.EXTRA_ERROR, e));
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop() throws Exception {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            throw new IllegalArgumentException("Cannot decode " + source);
        int[] size = cropSize(bitmap.getWidth(), bitmap.getHeight());
        Intent intent = getIntent();
        int maxWidth = intent.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, 0);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0)
            scale = Math.min(1f, Math.min((float) maxWidth / size[0], (float) maxHeight / size[1]));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The offsets centre the crop in the full bitmap, and the matrix scales that region while
        // it is copied.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size[0]) / 2,
                (bitmap.getHeight() - size[1]) / 2, size[0], size[1], matrix, true);
        String format = intent.getStringExtra(ImageCropper.EXTRA_FORMAT);
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            // The format string is an enum name set by CropOptions; without one, JPEG is written
            // at quality 90.
            cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
        }
    }
}
