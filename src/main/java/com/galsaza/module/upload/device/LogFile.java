package com.galsaza.module.upload.device;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.KeyValue;

import java.io.File;

/**
 * One speaker's log for a feedback report. A master's entry ("firmware") is fetched from the
 * speaker itself; a slave's entry is reached through its master. After download the log lies in
 * localFile.
 */
public class LogFile {
    private final DeviceItem device;
    private final boolean firmware;
    private final String masterId;
    private final String masterIp;
    private File localFile;

    public LogFile(DeviceItem device, boolean firmware, String masterId, String masterIp) {
        this.device = device;
        this.firmware = firmware;
        this.masterId = masterId;
        this.masterIp = masterIp;
    }

    public DeviceItem getDevice() {
        return device;
    }

    /**
     * The speaker's own name, as its hotspot calls it.
     */
    public String getName() {
        return device.ssid == null ? device.getDisplayName() : device.ssid;
    }

    public String getDeviceName() {
        return device.getAliasOrName();
    }

    public String getDeviceId() {
        return device.uuid;
    }

    public boolean isFirmware() {
        return firmware;
    }

    /**
     * The uuid of the master; empty for a master's own entry.
     */
    public String getMasterId() {
        return masterId == null ? "" : masterId;
    }

    public String getMasterIp() {
        return masterIp;
    }

    /**
     * The speaker's address and protocol as the command builder takes them.
     */
    public KeyValue getAddress() {
        KeyValue kv = new KeyValue();
        kv.title = device.ip;
        kv.subtitle = device.status == null ? "" : device.status.protocol;
        return kv;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }
}
