package com.galsaza.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsaza.app.WAApplication;

import java.util.Locale;

/**
 * Questions about the phone's network and region that decide what the app offers.
 */
public class NetworkUtils {

    /**
     * True when the phone has a connected network of any kind.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the phone is set to mainland China, where the source list differs.
     */
    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /**
     * True on large and extra-large screens (tablets), which get the higher stream quality by
     * default.
     */
    public static boolean isLargeScreen() {
        int size = WAApplication.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the screen is too narrow for the long "switch Wi-Fi to ..." hint.
     */
    public static boolean useShortWifiHint() {
        return WAApplication.instance.getResources().getConfiguration().screenWidthDp < 360;
    }
}
