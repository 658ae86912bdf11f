/*
 * The pinch detector sees every touch event and scales zoomMatrix around the focus point, keeping
 * the zoom between 1x and MAX_ZOOM. While zoomed, a drag past the touch slop moves the matrix, and
 * clampPan keeps the translation in range after every change. onDraw applies the matrix around the
 * normal ImageView drawing. The gesture flag decides whether an event goes to the ImageView itself
 * or is swallowed after the ImageView is sent a cancel.
 */
package com.talritro.pixart.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An ImageView that pinch-zooms and, while zoomed, pans with a drag. The zoom is drawn on top of
 * the normal ImageView drawing, so taps and long presses still reach the click listeners and the
 * ImageView calls behave as usual.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float lastX, lastY;
    /**
     * Becomes true at a second finger or at a pan beyond the slop, and stays true until the next
     * ACTION_DOWN.
     */
    private boolean gesture;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps each step so the total zoom stays between 1 and MAX_ZOOM. At 3x, a scale
                // factor of 1.5 is cut to 4/3, which gives exactly 4x.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampPan();
                return true;
            }
        });
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed picture covering the whole view.
     */
    private void clampPan() {
        zoomMatrix.getValues(values);
        float zoom = values[Matrix.MSCALE_X];
        // The allowed translation runs from size*(1-zoom) up to 0. At width 100 and 2x zoom that
        // range is -100 to 0, so a translation of -150 gets dx 50.
        float minX = getWidth() * (1 - zoom), minY = getHeight() * (1 - zoom);
        float dx = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X];
        float dy = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y];
        zoomMatrix.postTranslate(dx, dy);
        // At 1x or below the matrix is reset to identity, which clears any leftover translation.
        if (zoom <= 1f)
            zoomMatrix.reset();
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        zoomMatrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        if (direction < 0)
            return x < 0;
        return x > getWidth() * (1 - values[Matrix.MSCALE_X]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gesture = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gesture = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Picks a pointer that stays down to continue from, so the next move does not
                // jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                // No panning happens while scaling or unzoomed. After a pinch, the last point is
                // still updated, so a later pan starts without a jump.
                if (scaleDetector.isInProgress() || getZoom() <= 1f) {
                    if (gesture) {
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                } else if (gesture || Math.hypot(dx, dy) > touchSlop) {
                    gesture = true;
                    zoomMatrix.postTranslate(dx, dy);
                    clampPan();
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Plain taps and long presses go to the ImageView; returning true keeps the rest of the
        // event stream coming here.
        if (!gesture) {
            super.onTouchEvent(event);
            return true;
        }
        // Once a gesture has started, the parent may not take over the stream, and the ImageView
        // gets a cancel so no pending click fires.
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The translation limits depend on the view size, so the zoom is reset on a resize.
        zoomMatrix.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
