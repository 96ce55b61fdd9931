package com.galsaza.api.skin;

import android.content.res.Resources;
import android.view.View;

import com.galsaza.app.WAApplication;

/** Gives a view the background the current skin names; without a skin the view keeps its own. */
public class ViewSkinner {

    public static void applyTo(View view, String drawableName) {
        SkinContext skin = WAApplication.instance.skinContext;
        Resources resources = skin.resources;
        int id = resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", skin.skinName);
        if (id != 0) view.setBackground(resources.getDrawable(id));
    }
}
