package com.galsaza.model;

import java.io.Serializable;

/**
 * One Wi-Fi access point from the speaker's scan (httpapi wlanGetApListEx).
 */
public class DeviceInfo implements Serializable {
    public String ssid = "";
    public String bssid = "";
    public int rssi = 0;
    public int channel = 0;
    public int extChannel = 0;
    public String auth = "";
    public String encryption = "";
}
