// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the "XproII" colour filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/** The XproII look (no parameters). */
public class IFXproIIFilter extends GPUImageFilter {
    public IFXproIIFilter(Context context) {
    }
}
