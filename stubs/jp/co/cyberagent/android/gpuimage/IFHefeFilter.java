// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Hefe" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Hefe look (no parameters). */
public class IFHefeFilter extends GPUImageFilter {
    public IFHefeFilter(Context context) {
    }
}
