// Stand-in for the skin library's DrawableUtils: looks resources up by their names; only what the app calls.
package com.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * The drawable resource called name in the app's package; when there is none, the drawable
     * defaultId, or null when defaultId is 0.
     */
    public static Drawable getDrawable(Context context, int defaultId, String name) {
        int id = resourceId(context, defaultId, name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * The string resource called name in the app's package; when there is none, the string
     * defaultId, or "" when defaultId is 0.
     */
    public static String getString(Context context, int defaultId, String name) {
        int id = resourceId(context, defaultId, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    private static int resourceId(Context context, int defaultId, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? defaultId : id;
    }
}
