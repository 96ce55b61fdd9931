package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Facts about the phone itself.
 */
public class DeviceUtils {

    /**
     * The phone's address on the Wi-Fi network (dotted IPv4), "0.0.0.0" when it has none.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // WifiInfo holds the address in little-endian order.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * The phone's model name, as the speaker lists the phone among its sources.
     */
    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }
}
