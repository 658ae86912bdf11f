// Stand-in for the sticker view library (not served): what a touch on a sticker icon does.
package com.stickers;

import android.view.MotionEvent;

/** Called for the touch that started on an icon of the current sticker. */
public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
