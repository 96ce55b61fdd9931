package com.galsaza.api.skin;

import android.content.res.Resources;

/**
 * The skin the app shows: the resources of the chosen skin package and its package name; both
 * null while the app's own look is used.
 */
public class SkinContext {
    public Resources resources;
    public String skinName;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }
}
