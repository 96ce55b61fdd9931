// Stand-in for the speaker SDK's SoftAP helper: only what the app calls.
package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SoftApUtils {

    /**
     * Whether the phone's own Wi-Fi hotspot is on. The platform keeps that call hidden, so it is
     * reached by reflection; where it can't be asked, the answer is false.
     */
    public static boolean isSoftApMode(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            Object enabled = WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
            return Boolean.TRUE.equals(enabled);
        } catch (Exception e) {
            return false;
        }
    }
}
