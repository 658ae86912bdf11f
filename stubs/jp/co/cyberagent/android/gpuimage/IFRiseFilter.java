// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Rise" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Rise look (no parameters). */
public class IFRiseFilter extends GPUImageFilter {
    public IFRiseFilter(Context context) {
    }
}
