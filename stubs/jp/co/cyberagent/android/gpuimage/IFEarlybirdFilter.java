// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Earlybird" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Earlybird look (no parameters). */
public class IFEarlybirdFilter extends GPUImageFilter {
    public IFEarlybirdFilter(Context context) {
    }
}
