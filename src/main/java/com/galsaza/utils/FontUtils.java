package com.galsaza.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Android's default typefaces (DEFAULT, SANS_SERIF, SERIF, MONOSPACE) with a font
 * from the app's assets, so every view that uses that default shows the app's font.
 */
public class FontUtils {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, regular);
        } catch (Exception e) {
            // A missing asset or a platform that hides the field leaves the system font in place.
            e.printStackTrace();
        }
    }
}
