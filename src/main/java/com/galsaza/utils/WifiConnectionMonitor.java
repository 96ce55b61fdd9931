package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import java.util.List;

/**
 * Moves the phone to a speaker's Wi-Fi network (one the phone already knows) and reports whether
 * it got there within 30 s.
 */
public class WifiConnectionMonitor {

    public interface WifiStateListener {
        void onTimeout(DeviceItem deviceItem);

        void onFailed(DeviceItem deviceItem);

        void onConnected(DeviceItem deviceItem);
    }

    private static final long TIMEOUT_MS = 30 * 1000;
    private static final long POLL_MS = 1000;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiStateListener listener;
    private boolean reconnect;

    public WifiConnectionMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * When set, the phone also re-associates after the switch.
     */
    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    /**
     * True when the phone's current Wi-Fi network has this name.
     */
    public static boolean isConnectedTo(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info != null && ssid != null && ssid.equals(WAApplication.stripQuotes(info.getSSID()));
    }

    /**
     * The last scan's entry for this network name, or null.
     */
    public ScanResult findScanResult(String ssid) {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results == null || ssid == null) {
            return null;
        }
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Switches to the network named by the device's ssid.
     */
    public void connect(final DeviceItem device) {
        WifiConfiguration config = findConfiguration(device.ssid);
        if (config == null || !wifiManager.enableNetwork(config.networkId, true)) {
            notifyFailed(device);
            return;
        }
        if (reconnect) {
            wifiManager.reconnect();
        }
        final long start = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnectedTo(context, device.ssid)) {
                    if (listener != null) {
                        listener.onConnected(device);
                    }
                } else if (System.currentTimeMillis() - start >= TIMEOUT_MS) {
                    if (listener != null) {
                        listener.onTimeout(device);
                    }
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }

    private void notifyFailed(DeviceItem device) {
        if (listener != null) {
            listener.onFailed(device);
        }
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(WAApplication.stripQuotes(config.SSID))) {
                return config;
            }
        }
        return null;
    }
}
