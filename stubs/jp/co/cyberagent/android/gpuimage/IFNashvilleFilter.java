// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Nashville" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Nashville look (no parameters). */
public class IFNashvilleFilter extends GPUImageFilter {
    public IFNashvilleFilter(Context context) {
    }
}
