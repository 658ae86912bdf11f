// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Sepia filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its intensity value. */
public class GPUImageSepiaFilter extends GPUImageFilter {
    private float intensity;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
