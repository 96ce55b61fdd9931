/*
 * Subclass of DeviceSelection that adds no state or behaviour, passing both arguments straight to
 * the parent constructor.
 */
package com.galsaza.custom.ihome.data;

import com.galsaza.model.DeviceItem;

import java.util.List;

public class DefaultDeviceSelection extends DeviceSelection {
    public DefaultDeviceSelection(DeviceItem selected, List<DeviceItem> devices) {
        super(selected, devices);
    }
}
