package com.talritro.pixart.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontOverride {

    /**
     * It replaces a static Typeface field with the custom font we passed
     * @param existingFontPath = name of the static Typeface field to replace
     * @param customFontPath = The custom font that we are loading from assets
     */
    public static void overrideTypeface(Context context, String existingFontPath, String customFontPath) {
        try {
            final Typeface customFontTypeFace = Typeface.createFromAsset(context.getAssets(), customFontPath);
            // The field is static, so the write at set(null, ...) changes the font for the whole
            // process.
            final Field defaultTypefaceField = Typeface.class.getDeclaredField(existingFontPath);
            defaultTypefaceField.setAccessible(true);
            defaultTypefaceField.set(null, customFontTypeFace);

        } catch (Exception e) {
            Log.e("", "Can not set custom font " + customFontPath + " instead of " + existingFontPath);
        }
    }
}
