package com.galsaza.api.skin;

import android.os.Environment;

import java.io.File;

/**
 * Where the skin packages (skin_black.apk, skin_violet.apk, skin_white.apk) are kept; skinDir ends
 * with a separator so a file name can follow it.
 */
public class SkinPaths {
    public static String skinDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "skin" + File.separator;
}
