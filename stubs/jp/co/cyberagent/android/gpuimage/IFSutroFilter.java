// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Sutro" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Sutro look (no parameters). */
public class IFSutroFilter extends GPUImageFilter {
    public IFSutroFilter(Context context) {
    }
}
