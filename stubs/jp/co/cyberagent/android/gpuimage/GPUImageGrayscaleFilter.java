// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Grayscale filter, nothing rendered.
package jp.co.cyberagent.android.gpuimage;

/** The grayscale filter (no parameters). */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
