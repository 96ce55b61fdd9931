package com.galsaza.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speaker's own report of itself, the JSON answer to the httpapi command getStatusEx. Fields the
 * answer lacks keep their defaults.
 */
public class DeviceProperty implements Serializable {
    public String uuid = "";
    public String deviceName = "";
    public String ssid = "";
    public String essid = "";
    public String language = "";
    public String softwareVersion = "";
    public String hardwareVersion = "";
    public String dspVersion = "";
    public String releaseDate = "";
    public String modelName = "";
    public String macAddress = "";
    public String alexaInfo = "";
    /** "http", "https" or "https/2.0": the scheme the speaker's httpapi wants. */
    public String protocol = "";
    /** 0 not connected, 1 connecting, 2 connected to the router. */
    public int netStatus = 0;
    public int internet = 0;
    public int uartPort = 8899;
    public float timeZone = 0;
    public int daylightSaving = 0;
    /** Versions offered by the update server; "0" while none is offered. */
    public String updateSoftwareVersion = "0";
    public String updateHardwareVersion = "0";
    public String firmwareKey = "";
    /** "normal", or "backup" while the speaker runs its backup firmware. */
    public String mode = "normal";
    /** 1 while a firmware update runs. */
    public int upgradeStatus = 0;
    public String buildDate = "";
    public String serialNumber = "";
    /** 2 when the speaker plays in stereo. */
    public int stereoMode = 0;
    /** Region code of the speaker's market, "unknown" when it has none. */
    public String region = "unknown";
    /** 1 for a group slave, whose master is masterUuid. */
    public int group = 0;
    public String masterUuid = "";
    public boolean hasUsb = false;
    public boolean hasTfCard = false;
    // Capability bits (hex in the answer): playback sources, stream services, features, flags.
    public int supportBits = 0;
    public int extendedBits = 0;
    public int featureBits = 0;
    public int flagBits = 0;
    /** Replaces supportBits when not -1. */
    public int overrideBits = -1;
    /** How many presets the speaker keeps (its preset buttons). */
    public int presetLimit = 6;
    /** The speaker's own on/off choice per music source, as "key:1,key:0,..." (see StateMapUtil). */
    public String sourceKeys = "";
    /** Name of an extra input the speaker offers besides its own, empty when none. */
    public String extraSource = "";
    /** Signal of the router link in dBm, null when the answer has none. */
    public String rssi = null;
    /** "1" while the hotspot's name is hidden; null when the speaker can't hide it. */
    public String hiddenSsid = null;
    /** "1" when the hotspot has a password; null when the speaker doesn't say. */
    public String passwordState = null;
    public String password = "";
    /** Languages the speaker can speak, one bit each (see ChooseLanguageActivity). */
    public int languageMask = 0;
    /** Non-null when the speaker takes a zip code for its weather. */
    public String zipCodeAvailable = null;
    public String platformTag = "";
    public String newModel = "";
    public String series = "";

    /** Text that is not a JSON object throws IllegalArgumentException. */
    public static DeviceProperty parse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        DeviceProperty p = new DeviceProperty();
        p.uuid = json.optString("uuid", p.uuid);
        p.deviceName = json.optString("DeviceName", p.deviceName);
        p.ssid = json.optString("ssid", p.ssid);
        p.essid = json.optString("essid", p.essid);
        p.language = json.optString("language", p.language);
        p.softwareVersion = json.optString("firmware", p.softwareVersion);
        p.hardwareVersion = json.optString("mcu_ver", p.hardwareVersion);
        p.dspVersion = json.optString("dsp_ver", p.dspVersion);
        p.releaseDate = json.optString("Release", p.releaseDate);
        p.modelName = json.optString("project", p.modelName);
        p.macAddress = json.optString("MAC", p.macAddress);
        p.alexaInfo = json.optString("alexa_ver", p.alexaInfo);
        p.protocol = json.optString("security", p.protocol);
        p.netStatus = json.optInt("netstat", p.netStatus);
        p.internet = json.optInt("internet", p.internet);
        p.uartPort = json.optInt("uart_pass_port", p.uartPort);
        p.timeZone = (float) json.optDouble("tz", p.timeZone);
        p.daylightSaving = json.optInt("dst", p.daylightSaving);
        p.updateSoftwareVersion = json.optString("NewVer", p.updateSoftwareVersion);
        p.updateHardwareVersion = json.optString("mcu_ver_new", p.updateHardwareVersion);
        p.newModel = json.optString("NewModel", p.newModel);
        p.firmwareKey = json.optString("upgrade_key", p.firmwareKey);
        p.mode = json.optString("mode", p.mode);
        p.upgradeStatus = json.optInt("upgrading", p.upgradeStatus);
        p.buildDate = json.optString("build", p.buildDate);
        p.serialNumber = json.optString("sn", p.serialNumber);
        p.stereoMode = json.optInt("stereo_mode", p.stereoMode);
        p.region = json.optString("region", p.region);
        p.group = json.optInt("group", p.group);
        p.masterUuid = json.optString("master_uuid", p.masterUuid);
        p.hasUsb = json.optInt("udisk", 0) == 1;
        p.hasTfCard = json.optInt("tfcard", 0) == 1;
        p.supportBits = hex(json, "plm_support", p.supportBits);
        p.extendedBits = hex(json, "streams", p.extendedBits);
        p.featureBits = hex(json, "capability", p.featureBits);
        p.flagBits = hex(json, "external", p.flagBits);
        p.overrideBits = hex(json, "plm_support_override", p.overrideBits);
        p.sourceKeys = json.optString("source_keys", p.sourceKeys);
        p.extraSource = json.optString("extra_source", p.extraSource);
        p.rssi = json.optString("RSSI", p.rssi);
        p.hiddenSsid = json.optString("hideSSID", p.hiddenSsid);
        p.passwordState = json.optString("pwd_state", p.passwordState);
        p.languageMask = hex(json, "language_mask", p.languageMask);
        p.zipCodeAvailable = json.optString("zipcode_support", p.zipCodeAvailable);
        return p;
    }

    /** "0x1a" or "1a" as a number; the fallback when missing or unreadable. */
    private static int hex(JSONObject json, String key, int fallback) {
        String text = json.optString(key, "");
        if (text.startsWith("0x") || text.startsWith("0X")) text = text.substring(2);
        try {
            return text.length() == 0 ? fallback : (int) Long.parseLong(text, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** True when the update server offers newer firmware for the speaker or its MCU. */
    public boolean needsUpgrade() {
        return !updateSoftwareVersion.startsWith("0") || hasHardwareUpdate();
    }

    public boolean hasHardwareUpdate() {
        return !updateHardwareVersion.startsWith("0") && !updateHardwareVersion.equals(hardwareVersion);
    }

    /** True while the speaker runs its backup firmware and must be brought back first. */
    public boolean needsBackup() {
        return "backup".equals(mode);
    }

    public boolean hasHiddenSsid() {
        return hiddenSsid != null;
    }

    public boolean hasNewModel() {
        return newModel.length() > 0;
    }

    public boolean isUpdating() {
        return upgradeStatus == 1;
    }

    @Override
    public String toString() {
        return "DeviceProperty [uuid=" + uuid + ", name=" + deviceName + ", ssid=" + ssid + ", firmware=" + softwareVersion + ", netstat=" + netStatus + "]";
    }
}
