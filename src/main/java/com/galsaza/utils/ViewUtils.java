package com.galsaza.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text in a view tree the app's font (the default typeface FontUtils replaced),
 * keeping each text's bold or italic style.
 */
public class ViewUtils {

    public static void applyTheme(ViewGroup root) {
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTheme((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                Typeface current = text.getTypeface();
                int style = current == null ? Typeface.NORMAL : current.getStyle();
                text.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
            }
        }
    }
}
