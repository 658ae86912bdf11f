// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Valencia" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Valencia look (no parameters). */
public class IFValenciaFilter extends GPUImageFilter {
    public IFValenciaFilter(Context context) {
    }
}
