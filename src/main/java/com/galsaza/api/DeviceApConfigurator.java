package com.galsaza.api;

import com.galsaza.command.DeviceCommands;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.NoOpCallback;

import java.io.UnsupportedEncodingException;

/**
 * Tells a speaker in setup mode to join a Wi-Fi network from its own scan list.
 */
public class DeviceApConfigurator {

    /**
     * Sends "wlanConnectApEx" with the network's ssid and the password as hex text, so that any
     * character survives the URL, together with the channel and security the scan reported.
     */
    public static void connectAp(DeviceItem device, DeviceInfo ap, String password, NoOpCallback callback) {
        String command = "wlanConnectApEx:ssid=" + toHex(ap.ssid) + ":ch=" + ap.channel + ":auth=" + ap.auth
                + ":encry=" + ap.encryption + ":pwd=" + toHex(password) + ":chext=" + ap.extChannel;
        HttpClient2.getClientForDevice(device).getAsync(DeviceCommands.rawCommand(device, command), callback);
    }

    private static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : text.getBytes("UTF-8")) {
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }
}
