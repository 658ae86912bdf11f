/*
 * Builder that gathers crop settings in a Bundle and launches CropActivity with them, plus static
 * readers for its result intent. The EXTRA_ keys are the names CropActivity reads back.
 */
package com.talritro.pixart.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts CropActivity (request 69) and reads its result: RESULT_OK with the output Uri, or result
 * code 96 with the Throwable.
 */
public class ImageCropper {

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_OUTPUT = "crop_output";
    static final String EXTRA_ERROR = "crop_error";
    static final String EXTRA_RATIO_X = "crop_ratio_x";
    static final String EXTRA_RATIO_Y = "crop_ratio_y";
    static final String EXTRA_FORMAT = "crop_format";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";

    /**
     * Collects every setting; start() copies all of it into the intent.
     */
    private final Bundle extras = new Bundle();

    public static ImageCropper of(Uri source, Uri destination) {
        ImageCropper cropper = new ImageCropper();
        cropper.extras.putParcelable(EXTRA_SOURCE, source);
        cropper.extras.putParcelable(EXTRA_OUTPUT, destination);
        return cropper;
    }

    public ImageCropper withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_RATIO_X, x);
        extras.putFloat(EXTRA_RATIO_Y, y);
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        // putAll overwrites keys that are already set, so options applied later win.
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        // Callers must check for this request code in onActivityResult before reading getOutput or
        // getError.
        activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(extras), 69);
    }

    public static Uri getOutput(Intent result) {
        // Returns the Uri given to of(), which CropActivity sends back on success.
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class CropOptions {
        private final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            // Stored as the enum name so CropActivity can rebuild it with valueOf.
            extras.putString(EXTRA_FORMAT, format.name());
        }

        public void setMaxResultSize(int width, int height) {
            extras.putInt(EXTRA_MAX_WIDTH, width);
            extras.putInt(EXTRA_MAX_HEIGHT, height);
        }
    }
}
