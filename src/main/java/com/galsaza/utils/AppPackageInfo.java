package com.galsaza.utils;

import android.content.Context;

/**
 * The app's own package facts.
 */
public class AppPackageInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
