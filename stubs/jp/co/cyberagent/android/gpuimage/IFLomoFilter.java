// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Lomo" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Lomo look (no parameters). */
public class IFLomoFilter extends GPUImageFilter {
    public IFLomoFilter(Context context) {
    }
}
