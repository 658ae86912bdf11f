// Stand-in for GPUImage 1.x (OpenGL filter library, not served): Hue filter, parameter only.
package jp.co.cyberagent.android.gpuimage;

/** Holds its hue value. */
public class GPUImageHueFilter extends GPUImageFilter {
    private float hue;

    public void setHue(float hue) {
        this.hue = hue;
    }
}
