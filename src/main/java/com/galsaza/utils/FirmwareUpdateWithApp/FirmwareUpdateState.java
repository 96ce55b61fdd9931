package com.galsaza.utils.FirmwareUpdateWithApp;

/**
 * Whether a speaker firmware upgrade is under way (set when one starts, cleared when its screen
 * closes).
 */
public class FirmwareUpdateState {
    public static volatile boolean upgrading = false;
}
