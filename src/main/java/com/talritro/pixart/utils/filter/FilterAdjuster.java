/*
 * Holds one GPUImage filter. On adjust, the first matching instanceof test picks which parameter
 * to set, and range() gives its value by linear interpolation.
 */
package com.talritro.pixart.utils.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * Maps a 0-100 seek bar value onto the parameter range of the adjustable filters; other filters
 * are left alone.
 */
public class FilterAdjuster {

    private final GPUImageFilter filter;

    public FilterAdjuster(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Expects 0 to 100; the filter object is changed in place.
     */
    public void adjust(int percent) {
        if (filter instanceof GPUImageBrightnessFilter)
            ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
        else if (filter instanceof GPUImageContrastFilter)
            ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
        else if (filter instanceof GPUImageSaturationFilter)
            ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
        else if (filter instanceof GPUImageHueFilter)
            ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
        else if (filter instanceof GPUImageSepiaFilter)
            ((GPUImageSepiaFilter) filter).setIntensity(range(percent, 0f, 2f));
        else if (filter instanceof GPUImageSharpenFilter)
            ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4f, 4f));
        else if (filter instanceof GPUImageMonochromeFilter)
            ((GPUImageMonochromeFilter) filter).setIntensity(range(percent, 0f, 1f));
    }

    private static float range(int percent, float start, float end) {
        // A linear map: for example, 50 gives brightness 0, contrast 1, hue 180 and sharpness 0.
        // Values outside 0 to 100 are not clamped, so 150 gives brightness 2.
        return start + (end - start) * percent / 100f;
    }
}
