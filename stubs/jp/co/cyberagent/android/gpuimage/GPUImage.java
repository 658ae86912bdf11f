// Stand-in for GPUImage 1.x (OpenGL filter library, not served): holds the picture and hands it back unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;

/** The picture of a GPUImageView. */
public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    Bitmap bitmap;

    /** A new bitmap holding the picture (filters are not applied), or null when there is none. */
    public Bitmap getBitmapWithFilterApplied() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
