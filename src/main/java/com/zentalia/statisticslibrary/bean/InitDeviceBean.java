/*
 * Holds the device and app details (OS type and version, model, app name and version, SDK version,
 * a uuid, a format number and an optional device list) as read-only values: every field is set in
 * a constructor and only getters follow, so nothing changes after construction.
 */
package com.zentalia.statisticslibrary.bean;

public class InitDeviceBean {

    private String osType;
    private String appVersion;
    private String sdkVersion;
    private String appName;
    private String osVersion;
    private String osModel;
    private String uuid;
    /**
     * Kept as an int, unlike every other value here, which is a string or a string array.
     */
    private int formatVersion;
    /**
     * Stays null when the eight-argument constructor is used.
     */
    private String[] deviceList;

    public InitDeviceBean(String osType, String appVersion, String appName, String osVersion, String osModel, String uuid, String[] deviceList, int formatVersion, String sdkVersion) {
        this.osType = osType;
        this.appVersion = appVersion;
        this.appName = appName;
        this.osVersion = osVersion;
        this.osModel = osModel;
        this.uuid = uuid;
        this.deviceList = deviceList;
        this.formatVersion = formatVersion;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Same as the first constructor but without a device list, so getDeviceList returns null for
     * objects built here.
     */
    public InitDeviceBean(String osType, String appVersion, String appName, String osVersion, String osModel, String uuid, int formatVersion, String sdkVersion) {
        this.osType = osType;
        this.appVersion = appVersion;
        this.appName = appName;
        this.osVersion = osVersion;
        this.osModel = osModel;
        this.uuid = uuid;
        this.formatVersion = formatVersion;
        this.sdkVersion = sdkVersion;
    }


    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOsType() {
        return osType;
    }
    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsModel() {
        return osModel;
    }

    public String getUuid() {
        return uuid;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    /**
     * Returns the array reference given to the constructor, not a copy, so later changes to that
     * array by the caller show up here.
     */
    public String[] getDeviceList() {
        return deviceList;
    }
}
