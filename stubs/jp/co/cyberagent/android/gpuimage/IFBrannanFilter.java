// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Brannan" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Brannan look (no parameters). */
public class IFBrannanFilter extends GPUImageFilter {
    public IFBrannanFilter(Context context) {
    }
}
