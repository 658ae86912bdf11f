// Stand-in for the sticker view library (not served): an item drawn on a StickerView through its own Matrix.
package com.stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A sticker of a fixed size, placed on the view by its matrix. */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** The corners as seen (a flip swaps left and right): left-top, right-top, left-bottom, right-bottom. */
    float[] corners() {
        float l = flipped ? getWidth() : 0, r = getWidth() - l;
        float[] p = {l, 0, r, 0, l, getHeight(), r, getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    float[] center() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}
