/*
 * Holds one speaker's identity, network, grouping and display state as a serializable record, with
 * a nested PlayerState for its playback values. parseJson builds an entry from one element of a
 * master's slave list. The two name getters pick the text shown for the speaker, falling back from
 * alias to name to ssid.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.model.alexa.AlexaAuthInfo;
import com.galsaza.view.pagesdevconfig.UpgradeFlags;

import java.io.Serializable;

import org.json.JSONObject;

public class DeviceItem implements Serializable {
    public String uuid;
    public String ip;
    public String name;
    public String ssid;

    /**
     * parseJson replaces this default with "slave".
     */
    public String slaveType = "unkown";
    /**
     * Either "mask" or "unmask"; parseJson picks "unmask" only when the JSON mask field is exactly
     * "0".
     */
    public String maskState = "mask";
    public int expired = 0;
    public String version = "0.0";

    public DeviceProperty status = new DeviceProperty();
    public PlayerState playerState = new PlayerState();
    public String release = "";
    /**
     * Set by PlayerState.updateSlaves to the uuid of the master whose slave list reported this
     * entry.
     */
    public String router = "";
    public String routerAlias = "";
    public String model;

    /**
     * Mark used by PlayerState.updateSlaves: 1 while a cached slave awaits confirmation, reset to
     * 0 when the new slave list still contains it; entries left at 1 are dropped from the cache.
     */
    public int checkState = 0;
    public boolean enabled = false;
    public boolean selected = false;

    public String extra = "";
    public int index = 0;
    public int level = 0;
    public String tag = "";
    public String alias;
    public String label = "";
    public String summary = "";
    public String note = "";
    public boolean hidden = false;
    public UpgradeFlags upgradeFlags = new UpgradeFlags();

    public long lastSeen = 0;
    public boolean active = false;
    public int retries = 0;

    public Integer group = null;
    public String errorMessage = null;

    public int rank = 0;
    public int order = 0;
    public int count = 0;

    /** Set when the app was long in the background: the entry may be out of date. */
    public boolean stale = false;
    /** Name of the group this speaker leads. */
    public String groupName = "";
    /** The speaker's Alexa sign-in, once read from it. */
    public AlexaAuthInfo alexaAuth = null;

    // State reported by the speaker's MCU (see McuResponseParser).
    /** Light mode: 0 off, 1 fade, 2 fast, 3 one colour, 4 pulse, 5 random, 6 other. */
    public int channelMode = 0;
    /** Colour as "rrggbb". */
    public String rgbValue = "";
    public int brightness = 0;
    public int trebleLevel = 0;
    public int bassLevel = 0;
    /** The MCU's last bass/treble report; empty until one came. */
    public String eqState = "";
    /** 0 Celsius, 1 Fahrenheit. */
    public int temperatureUnit = 0;

    @Override
    public String toString() {
        return "DeviceItem [uuid=" + uuid + ", ssidName=" + ssid + ", Name=" + name + ", Router=" + router + ", RouterAlias=" + routerAlias + ", IP=" + ip + ", pendMask=" + maskState + ", pendSlave=" + slaveType + ", devStatus=" + status + ", expired=" + expired + ", Version=" + version + "]";
    }

    /**
     * Reads keys in a fixed order inside one try block, so the first missing or mistyped key ends
     * parsing and leaves every later field at its default; the partly filled item is still
     * returned, never null. For example, without "volume" the ip and mask are set, but version
     * stays "0.0", uuid, name and ssid stay null and playerState keeps its defaults.
     */
    public static DeviceItem parseJson(JSONObject jObj) {
        DeviceItem device = new DeviceItem();
        try {
            if (jObj.has("Release"))
                device.release = jObj.getString("Release");
            else
                device.release = "";
            device.ip = jObj.getString("ip");
            if (jObj.getString("mask").equals("0")) {
                device.maskState = "unmask";
            } else {
                device.maskState = "mask";
            }
            device.slaveType = "slave";

            // Read into locals first; playerState gets them only after setUuid, so those setters
            // run with the right uuid.
            int volume = jObj.getInt("volume");
            String muzzy = jObj.getString("mute");
            int channel = jObj.getInt("channel");

            device.version = jObj.getString("version");

            device.uuid = jObj.getString("uuid");
            device.name = jObj.getString("name");
            device.ssid = jObj.getString("ssid");

            device.playerState.setUuid(device.uuid);
            device.playerState.setVolume(volume);
            device.playerState.setMute(muzzy);
            device.playerState.setChannel(channel);
        } catch (Exception e) {
        }
        return device;
    }

    /**
     * Falls back to ssid when name is null or empty; the result is still null if ssid was never
     * set.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(name)) {
            return ssid;
        }
        return name;
    }

    /**
     * Resolution order is alias, then name, then ssid.
     */
    public String getAliasOrName() {
        if (TextUtils.isEmpty(alias)) return getDisplayName();
        return alias;
    }
}
