package com.galsaza.api.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Opens a skin package (an APK file) and hands on its resources and package name; a missing or
 * unreadable file hands on nothing.
 */
public class SkinLoader {

    public interface SkinLoadCallback {
        void onStart();

        void onLoaded(String path, Resources resources, String pkg);

        void onEnd();
    }

    public static void load(Context context, String path, SkinLoadCallback callback) {
        callback.onStart();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = path == null ? null : pm.getPackageArchiveInfo(path, 0);
        if (info != null) {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            try {
                callback.onLoaded(path, pm.getResourcesForApplication(info.applicationInfo), info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        callback.onEnd();
    }
}
