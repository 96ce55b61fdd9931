package com.galsaza.model;

import android.content.Context;

import com.galsaza.app.WAApplication;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.meta.RemoteDevice;

/**
 * The UPnP side of each found speaker (its Cling RemoteDevice), by the DeviceItem uuid.
 */
public class UpnpDeviceRegistry {
    private static final UpnpDeviceRegistry instance = new UpnpDeviceRegistry();

    private final Map<String, RemoteDevice> devices = new HashMap<String, RemoteDevice>();

    public static UpnpDeviceRegistry getInstance() {
        return instance;
    }

    /** Starts empty for a new run of the app. */
    public synchronized void init(Context context) {
        devices.clear();
    }

    public synchronized void put(String uuid, RemoteDevice device) {
        devices.put(uuid, device);
    }

    /** null when no UPnP device is known for this uuid. */
    public synchronized RemoteDevice getDevice(String uuid) {
        return devices.get(uuid);
    }

    public synchronized void remove(String uuid) {
        devices.remove(uuid);
    }

    public synchronized void clear() {
        devices.clear();
    }

    /** Makes Cling forget its devices too, so the next search finds them all anew. */
    public void reset() {
        if (WAApplication.instance != null && WAApplication.instance.upnpService != null) {
            WAApplication.instance.upnpService.getRegistry().removeAllRemoteDevices();
        }
    }
}
