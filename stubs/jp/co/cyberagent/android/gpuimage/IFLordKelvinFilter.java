// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "LordKelvin" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The LordKelvin look (no parameters). */
public class IFLordKelvinFilter extends GPUImageFilter {
    public IFLordKelvinFilter(Context context) {
    }
}
