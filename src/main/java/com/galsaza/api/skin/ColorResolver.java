package com.galsaza.api.skin;

import android.content.Context;
import android.content.res.Resources;

/** A colour of the skin by name, or the app's own colour when the skin lacks it. */
public class ColorResolver {

    public static int resolveColor(Context context, int ownColor, Resources skin, String name, String pkg) {
        int id = skin.getIdentifier(name, "color", pkg);
        return id != 0 ? skin.getColor(id) : context.getResources().getColor(ownColor);
    }
}
