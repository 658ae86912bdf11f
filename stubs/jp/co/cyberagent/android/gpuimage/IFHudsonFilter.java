// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Hudson" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Hudson look (no parameters). */
public class IFHudsonFilter extends GPUImageFilter {
    public IFHudsonFilter(Context context) {
    }
}
