/*
 * Makes a device the application's current one. It writes the device and its uuid into
 * WAApplication, reuses or creates the DeviceController registered under that uuid, and sets it as
 * the current service. Only then does it send the source and player-update notifications.
 * selectFirstDevice applies this to the first item DeviceManager lists, and selectDevice applies
 * it to the given item.
 */
package com.galsaza.custom.ihome.command;

import com.galsaza.app.WAApplication;
import com.galsaza.custom.ihome.events.SourceNotifier;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;

import java.util.List;

public class DeviceSelector {

    private boolean ready = false;
    private boolean initialized = false;

    public void selectFirstDevice() {
        List<DeviceItem> list = DeviceManager.getInstance().getDevices();
        // With no devices, nothing changes and no notification is sent.
        if (!list.isEmpty()) {
            DeviceItem deviceItem = list.get(0);
            WAApplication.instance.currentDevice = deviceItem;
            WAApplication.instance.name = deviceItem.uuid;
            WAApplication.instance.selectedDevice = deviceItem;
            DeviceController dc = ControllerRegistry.getInstance().getController(deviceItem.uuid);
            // Registering the new controller under the uuid means every later selection of the
            // same device reuses it instead of creating another.
            if (dc == null) {
                dc = new DeviceController(deviceItem);
                ControllerRegistry.getInstance().put(deviceItem.uuid, dc);
            }
            WAApplication.instance.setCurrentService(dc);
            SourceNotifier.getInstance().sendSourceEleven();
            PlayerUpdateNotifier.getInstance().notifyAll(null);
        }
    }

    /**
     * The device must not be null, because its uuid is read right away.
     */
    public void selectDevice(DeviceItem deviceItem) {
        WAApplication.instance.currentDevice = deviceItem;
        WAApplication.instance.name = deviceItem.uuid;
        WAApplication.instance.selectedDevice = deviceItem;
        DeviceController dc = ControllerRegistry.getInstance().getController(deviceItem.uuid);
        if (dc == null) {
            dc = new DeviceController(deviceItem);
            ControllerRegistry.getInstance().put(deviceItem.uuid, dc);
        }
        WAApplication.instance.setCurrentService(dc);
        SourceNotifier.getInstance().sendSourceEleven();
        PlayerUpdateNotifier.getInstance().notifyAll(null);
    }

}
