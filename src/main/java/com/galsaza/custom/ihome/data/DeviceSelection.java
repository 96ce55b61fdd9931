/*
 * Pairs a selected DeviceItem with a list of devices; both fields are public and the constructor
 * assigns them as passed.
 */
package com.galsaza.custom.ihome.data;

import com.galsaza.model.DeviceItem;

import java.util.List;

public class DeviceSelection {
    public DeviceSelection(DeviceItem selected, List<DeviceItem> devices) {
        this.selected = selected;
        this.devices = devices;
    }

    public DeviceItem selected;
    public List<DeviceItem> devices;
}
