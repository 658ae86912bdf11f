// Stand-in for the sticker view library (not served): the icon event that mirrors the current sticker.
package com.stickers;

import android.view.MotionEvent;

/** Mirrors the current sticker horizontally. */
public class FlipIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
