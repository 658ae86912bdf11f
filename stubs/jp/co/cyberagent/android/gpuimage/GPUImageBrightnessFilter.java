// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Brightness filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its brightness value. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
