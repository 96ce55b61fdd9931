package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

import config.AppConfig;

/**
 * The phone's Wi-Fi state, read through the application context.
 */
public class WifiUtils {

    private static WifiManager getWifiManager() {
        return (WifiManager) WAApplication.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The current Wi-Fi connection; null when the Wi-Fi service is not available.
     */
    public static WifiInfo getConnectionInfo() {
        WifiManager wifiManager = getWifiManager();
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static boolean isWifiDisconnected() {
        return !isWifiConnected();
    }

    /**
     * True when the phone is joined to a speaker's own hotspot: the Wi-Fi gateway is the speaker's
     * hotspot address (AppConfig.hotspotAddress).
     */
    public static boolean isSpeakerApConnected() {
        if (!isWifiConnected()) {
            return false;
        }
        WifiManager wifiManager = getWifiManager();
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null) {
            return false;
        }
        int g = dhcp.gateway;
        // DhcpInfo holds the address in little-endian order.
        String gateway = (g & 0xff) + "." + ((g >> 8) & 0xff) + "." + ((g >> 16) & 0xff) + "." + ((g >> 24) & 0xff);
        return gateway.equals(AppConfig.hotspotAddress);
    }
}
