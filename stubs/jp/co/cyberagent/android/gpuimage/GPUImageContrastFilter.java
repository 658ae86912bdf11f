// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Contrast filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its contrast value. */
public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
