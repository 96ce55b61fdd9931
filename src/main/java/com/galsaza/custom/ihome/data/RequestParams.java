/*
 * Collects the string parameters of a device request: field defaults cover platform, protocol and
 * app details, and the two fill methods copy details from a DeviceItem's status, returning this so
 * calls can chain.
 */
package com.galsaza.custom.ihome.data;

import android.os.Build;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class RequestParams {
    public String deviceName;
    public String deviceKey;

    public String productCode;
    public String stereoEnabled;
    public String ipAddress;
    public String protocolVersion = "1";
    public String ssid = "";
    public String password = "";
    public String firmwareVersion;
    public String macAddress;
    public String volumeData = "00000";
    public String eqData = "00000";
    public String platform = "Android";
    /**
     * This value and appId are read when the object is built, so WAApplication.instance must
     * already exist; appId holds the app version name.
     */
    public String sdkVersion = "" + Build.VERSION.SDK_INT;
    public String appId = WAApplication.instance.getAppVersionName();
    public String modelName;
    public String serialNumber;
    public String flags = "0";
    public String deviceId;

    public RequestParams() {
    }

    /**
     * Unlike fillFromUpdate, this also sets deviceName and the fixed product code CAV1.
     */
    public RequestParams fillFromDevice(DeviceItem item) {
        deviceName = item.status.deviceName;
        deviceKey = item.getDisplayName();
        productCode = "CAV1";
        // Only stereoMode 2 counts as stereo; any other value gives false.
        stereoEnabled = item.status.stereoMode == 2 ? "true" : "false";
        firmwareVersion = item.status.softwareVersion;
        macAddress = item.status.macAddress;
        modelName = item.status.modelName;
        serialNumber = item.status.serialNumber;
        return this;
    }

    public RequestParams fillFromUpdate(DeviceItem item) {
        stereoEnabled = item.status.stereoMode == 2 ? "true" : "false";
        deviceKey = item.getDisplayName();
        firmwareVersion = item.status.softwareVersion;
        macAddress = item.status.macAddress;
        modelName = item.status.modelName;
        serialNumber = item.status.serialNumber;
        return this;
    }
}
