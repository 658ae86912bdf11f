// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Inkwell" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Inkwell look (no parameters). */
public class IFInkwellFilter extends GPUImageFilter {
    public IFInkwellFilter(Context context) {
    }
}
