// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Sierra" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Sierra look (no parameters). */
public class IFSierraFilter extends GPUImageFilter {
    public IFSierraFilter(Context context) {
    }
}
