// Stand-in for the speaker SDK's SoftAP helper: the phone's saved network by name, and a scan result's security kind (only what the app calls).
package com.wiimusoftapsdklibrary;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galsaza.utils.WifiConnector;

import java.util.List;

public class WifiSecurityUtils {

    /** The network the phone has configured under this name (quoted or not), or null. */
    public static WifiConfiguration findConfiguration(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /** WifiConnector.SECURITY_* from the scan result's capabilities. */
    public static int getSecurity(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        if (capabilities.contains("WEP")) {
            return WifiConnector.SECURITY_WEP;
        }
        if (capabilities.contains("PSK")) {
            return WifiConnector.SECURITY_PSK;
        }
        if (capabilities.contains("EAP")) {
            return WifiConnector.SECURITY_EAP;
        }
        return WifiConnector.SECURITY_NONE;
    }
}
