// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Sharpen filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its sharpness value. */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
