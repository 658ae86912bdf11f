// Stand-in for the sticker view library (not served): a FrameLayout drawing movable stickers above its children.
package com.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children; the current one shows its icons. A touch on a sticker or an icon
 * is taken by this view, any other touch goes on to the children.
 */
public class StickerView extends FrameLayout {

    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        default void onStickerTouchedDown(Sticker sticker) {
        }

        /**
         * Nothing in this stub ever calls this, because it does not detect double taps. The
         * library's StickerView reports a double tap on a sticker here.
         */
        default void onStickerDoubleTapped(Sticker sticker) {
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Matrix downMatrix = new Matrix();
    private final int iconRadius;
    private final int touchSlop;
    private StickerListener listener;
    private Sticker current;
    private StickerIcon activeIcon;
    private boolean dragging, moved, locked, constrained;
    private float downX, downY, downDistance, downAngle;
    private float[] downCenter;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = (int) (16 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void addSticker(Sticker sticker) {
        float w = getWidth(), h = getHeight();
        float scale = w > 0 && h > 0 ? Math.min(w / 2 / sticker.getWidth(), h / 2 / sticker.getHeight()) : 1;
        sticker.matrix.setTranslate((w - sticker.getWidth()) / 2, (h - sticker.getHeight()) / 2);
        sticker.matrix.postScale(scale, scale, w / 2, h / 2);
        stickers.add(sticker);
        current = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /** Puts the given sticker in the current one's place, with the current one's matrix. */
    public void replace(Sticker sticker) {
        if (current == null) return;
        sticker.matrix.set(current.matrix);
        sticker.flipped = current.flipped;
        stickers.set(stickers.indexOf(current), sticker);
        current = sticker;
        invalidate();
    }

    /** The stickers alone (no icons) on a transparent bitmap of the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker s : stickers) s.draw(canvas);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) s.draw(canvas);
        if (current != null && !locked) {
            float[] c = current.corners();
            for (StickerIcon icon : icons) icon.draw(canvas, c[2 * icon.gravity], c[2 * icon.gravity + 1], iconRadius);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked || ev.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (iconAt(ev.getX(), ev.getY()) != null || stickerAt(ev.getX(), ev.getY()) != null) return true;
        if (current != null) {
            current = null;
            invalidate();
        }
        return false;
    }

    /**
     * Only one pointer is followed here, and any second finger is ignored. Unlike the library's
     * StickerView, which scales and rotates the touched sticker with a two-finger pinch, this stub
     * scales and rotates only by dragging an icon that carries a ZoomIconEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) return false;
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeIcon = iconAt(x, y);
                Sticker touched = activeIcon == null ? stickerAt(x, y) : current;
                if (touched == null) return false;
                current = touched;
                downX = x;
                downY = y;
                moved = false;
                downMatrix.set(current.matrix);
                downCenter = current.center();
                downDistance = (float) Math.hypot(x - downCenter[0], y - downCenter[1]);
                downAngle = (float) Math.toDegrees(Math.atan2(y - downCenter[1], x - downCenter[0]));
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) activeIcon.iconEvent.onActionDown(this, ev);
                } else {
                    dragging = true;
                    if (listener != null) listener.onStickerTouchedDown(current);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) moved = true;
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) activeIcon.iconEvent.onActionMove(this, ev);
                } else if (dragging && moved && current != null) {
                    drag(x - downX, y - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) activeIcon.iconEvent.onActionUp(this, ev);
                } else if (dragging && current != null && listener != null) {
                    if (moved) listener.onStickerDragFinished(current);
                    else listener.onStickerClicked(current);
                }
                activeIcon = null;
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                activeIcon = null;
                dragging = false;
                break;
        }
        invalidate();
        return true;
    }

    private void drag(float dx, float dy) {
        if (constrained) {
            dx = Math.max(0, Math.min(getWidth(), downCenter[0] + dx)) - downCenter[0];
            dy = Math.max(0, Math.min(getHeight(), downCenter[1] + dy)) - downCenter[1];
        }
        current.matrix.set(downMatrix);
        current.matrix.postTranslate(dx, dy);
    }

    void zoomCurrentSticker(float x, float y) {
        if (current == null || downDistance == 0) return;
        float scale = (float) Math.hypot(x - downCenter[0], y - downCenter[1]) / downDistance;
        float angle = (float) Math.toDegrees(Math.atan2(y - downCenter[1], x - downCenter[0])) - downAngle;
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, downCenter[0], downCenter[1]);
        current.matrix.postRotate(angle, downCenter[0], downCenter[1]);
    }

    void zoomFinished() {
        if (current != null && listener != null) listener.onStickerZoomFinished(current);
    }

    void removeCurrentSticker() {
        if (current == null) return;
        Sticker removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) listener.onStickerDeleted(removed);
    }

    void flipCurrentSticker() {
        if (current == null) return;
        current.matrix.preScale(-1, 1, current.getWidth() / 2f, current.getHeight() / 2f);
        current.flipped = !current.flipped;
        if (listener != null) listener.onStickerFlipped(current);
    }

    private StickerIcon iconAt(float x, float y) {
        if (current == null) return null;
        float[] c = current.corners();
        for (StickerIcon icon : icons) {
            if (Math.hypot(x - c[2 * icon.gravity], y - c[2 * icon.gravity + 1]) <= iconRadius * 1.5f) return icon;
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }
}
