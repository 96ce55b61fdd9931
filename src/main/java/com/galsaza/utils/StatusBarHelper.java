package com.galsaza.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.galsaza.cavalier.R;

/**
 * Gives a screen's status bar the app's theme colour.
 */
public class StatusBarHelper {

    public static void apply(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.bg_theme));
    }
}
