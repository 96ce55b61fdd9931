/*
 * Holds one cloud device record as plain public fields with no logic; counts such as
 * numPairedButtons and numOutlets are kept as strings, and the five Playlist fields carry the
 * button slots' settings.
 */
package com.galsaza.custom.ihome.data;

import java.util.List;

/**
 * A device record ("thng") of the cloud: its custom fields, properties, identifiers and the
 * button rules, one per button slot.
 */
public class Thing {
    public String id;
    public String createdAt;
    /**
     * updatedAt is held as a number, while createdAt stays a string.
     */
    public long updatedAt;
    public String name;
    public String product;

    public String initialSetupAppVersion;
    public String initialSetupOs;
    public String initialSetupOsVersion;
    public String roomName;
    public String serviceType;

    public List<String> tags;

    public String appfwVersion;
    public String currentPowerState1;
    public boolean deactive;
    public String energyConsumption;
    public String numPairedButtons;
    public String numOutlets;
    public String outletInUse1;
    public String rfPairingStatus;
    public String scheduleVersion;
    public String timezone;
    public boolean connected;

    public String firmwareVersion;
    public String homekitId;
    public String owner;
    public String serialNum;

    public Playlist button1ShortPress;
    public Playlist button1LongPress;
    public Playlist button2ShortPress;
    public Playlist button2LongPress;
    public Playlist sleepButton;
}
