// Stand-in for GPUImage 1.x (OpenGL filter library, not served): the filter base class, renders nothing.
package jp.co.cyberagent.android.gpuimage;

/** The base of the filters; nothing is rendered. */
public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
