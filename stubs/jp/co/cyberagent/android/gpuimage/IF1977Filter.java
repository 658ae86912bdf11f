// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "1977" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The 1977 look (no parameters). */
public class IF1977Filter extends GPUImageFilter {
    public IF1977Filter(Context context) {
    }
}
