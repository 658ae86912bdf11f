// Stand-in for the sticker view library (not served): an icon shown at a corner of the current sticker.
package com.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A drawable at one corner (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) with its event. */
public class StickerIcon {
    private final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float x, float y, int radius) {
        drawable.setBounds((int) x - radius, (int) y - radius, (int) x + radius, (int) y + radius);
        drawable.draw(canvas);
    }
}
