// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Saturation filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its saturation value. */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
