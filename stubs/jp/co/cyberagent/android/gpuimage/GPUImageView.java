// Stand-in for GPUImage 1.x (OpenGL filter library, not served): shows its picture unfiltered and saves it.
package jp.co.cyberagent.android.gpuimage;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** An ImageView showing the picture; the filter is kept but not drawn. */
public class GPUImageView extends ImageView {
    private final GPUImage gpuImage = new GPUImage();
    private GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.bitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /**
     * The filter is only stored, and the view is merely invalidated, so the bitmap stays
     * unfiltered; GPUImage itself renders the filter onto the picture through OpenGL.
     */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * Writes the picture as PNG to Pictures/folderName/fileName and adds it to the media store on a background
     * thread, then gives the media store Uri (null on failure) to the listener on the main thread.
     */
    public void saveToPictures(final String folderName, final String fileName,
                               final GPUImage.OnPictureSavedListener listener) {
        // This stub's copy has no filter applied, so the saved file is unfiltered, whereas
        // GPUImage saves the filtered picture.
        final Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
        final Context context = getContext().getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                try {
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                    folder.mkdirs();
                    File file = new File(folder, fileName);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Uri saved = uri;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPictureSaved(saved);
                    }
                });
            }
        });
    }
}
