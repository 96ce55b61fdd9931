/*
 * Singleton that builds an encrypted login token through native code. The static block loads the
 * VTunerTokenJni library when the class initialises, the constructor reads the device's Wi-Fi MAC
 * address once, and generateToken passes the username, that address without colons and fixed
 * strings to VTunerGetToken.getEncryptedToken.
 */
package com.galsaza.model.vtuner;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class VTunerTokenProvider implements Serializable {

    public String username = "";
    public String macAddress = "";

    static {
        // If the library is missing, loadLibrary throws UnsatisfiedLinkError and the class cannot
        // be used.
        System.loadLibrary("VTunerTokenJni");
    }

    private static VTunerTokenProvider instance = null;

    private VTunerTokenProvider() {
        // Needs WAApplication.instance to be set before the first getInstance call.
        WifiManager wifiMan = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo ();
        macAddress = wifiInfo.getMacAddress();
    }

    public static VTunerTokenProvider getInstance() {
        if(instance == null)
            instance = new VTunerTokenProvider();

        return instance;
    }

    public String generateToken() {
        // Removes every colon, so six colon-separated pairs become twelve characters.
        String macId = macAddress.replaceAll(":", "");

        return VTunerGetToken.getEncryptedToken(username,
                "http://iriver.vtuner.com/setupapp/iriver/asp/browsexml/loginXML.asp",
                "http://iriver2.vtuner.com/setupapp/iriver/asp/browsexml/loginXML.asp",
                macId,
                "VTUNER_KEY_PLACEHOLDER",
                "VTUNER_SECRET_PLACEHOLDER",
                "eng");
    }



}
