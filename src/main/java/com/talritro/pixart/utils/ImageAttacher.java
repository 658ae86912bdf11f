package com.talritro.pixart.utils;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch-zoom and pan for a plain ImageView, done by PhotoViewAttacher. The view's scale type is
 * kept as the attacher's base scale type.
 */
public class ImageAttacher {

    private final PhotoViewAttacher attacher;

    public ImageAttacher(ImageView imageView) {
        ImageView.ScaleType scaleType = imageView.getScaleType();
        attacher = new PhotoViewAttacher(imageView);
        if (scaleType != ImageView.ScaleType.MATRIX)
            attacher.setScaleType(scaleType);
    }
}
