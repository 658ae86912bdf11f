// Stand-in for the sticker view library (not served): the icon event that scales and rotates the current sticker.
package com.stickers;

import android.view.MotionEvent;

/** Scales and rotates the current sticker about its centre while the icon is dragged. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomCurrentSticker(event.getX(), event.getY());
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.zoomFinished();
    }
}
