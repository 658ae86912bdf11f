// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Gaussian blur filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its blur size. */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private final float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }
}
