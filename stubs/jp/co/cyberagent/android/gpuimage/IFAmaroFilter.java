// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "Amaro" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The Amaro look (no parameters). */
public class IFAmaroFilter extends GPUImageFilter {
    public IFAmaroFilter(Context context) {
    }
}
