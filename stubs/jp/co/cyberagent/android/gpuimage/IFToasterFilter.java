// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Toaster" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Toaster look (no parameters). */
public class IFToasterFilter extends GPUImageFilter {
    public IFToasterFilter(Context context) {
    }
}
