package com.galsaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes cover pictures from files.
 */
public class BitmapDecoder {

    /**
     * The picture in the file, or null when it is missing or not a picture.
     */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
