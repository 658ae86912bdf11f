// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Walden" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Walden look (no parameters). */
public class IFWaldenFilter extends GPUImageFilter {
    public IFWaldenFilter(Context context) {
    }
}
