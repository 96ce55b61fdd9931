/*
 * Reads and writes the skin choice in the app's private "skin" preferences; writes use apply, so
 * they return at once and are saved in the background.
 */
package com.galsaza.api.skin;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The saved skin choice: index (0 black, 1 violet, 2 white), package path and package name.
 */
public class SkinPreferences {

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("skin", Context.MODE_PRIVATE);
    }

    public static int getSkinIndex() {
        // Before anything is saved this reads 0.
        return prefs().getInt("index", 0);
    }

    public static void setSkinIndex(int index) {
        prefs().edit().putInt("index", index).apply();
    }

    public static void setSkinPath(String path) {
        prefs().edit().putString("path", path).apply();
    }

    public static void setSkinName(String name) {
        prefs().edit().putString("name", name).apply();
    }
}
