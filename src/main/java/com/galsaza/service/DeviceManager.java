package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers found on the network, in the order they were found. Slaves of a group live in
 * DeviceCache instead.
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    private final List<DeviceItem> devices = new ArrayList<DeviceItem>();

    public static DeviceManager getInstance() {
        return instance;
    }

    /** A copy, so callers may iterate while discovery changes the list. */
    public synchronized List<DeviceItem> getDevices() {
        return new ArrayList<DeviceItem>(devices);
    }

    /** The found speakers and the cached slaves of their groups. */
    public List<DeviceItem> getAllDevices() {
        // The cache is read outside this lock: PlayerState holds the cache's lock while it looks
        // speakers up here.
        List<DeviceItem> all = getDevices();
        for (DeviceItem slave : DeviceCache.getInstance().getCachedDevices()) {
            if (!all.contains(slave)) all.add(slave);
        }
        return all;
    }

    public synchronized int getDeviceCount() {
        return devices.size();
    }

    /** null when no speaker has this uuid. */
    public synchronized DeviceItem findDevice(String uuid) {
        if (uuid == null) return null;
        for (DeviceItem item : devices) {
            if (uuid.equals(item.uuid)) return item;
        }
        return null;
    }

    /** Adds a speaker, or replaces the entry with the same uuid. */
    public synchronized void addDevice(DeviceItem item) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).uuid.equals(item.uuid)) {
                devices.set(i, item);
                return;
            }
        }
        devices.add(item);
    }

    public synchronized void clearDevice(String uuid) {
        DeviceItem item = findDevice(uuid);
        if (item != null) devices.remove(item);
    }

    public synchronized void clear() {
        devices.clear();
    }

    /** At exit: forgets the speakers and their controllers, closing their MCU links. */
    public synchronized void release() {
        for (DeviceItem item : devices) {
            ControllerRegistry.getInstance().remove(item.uuid);
        }
        devices.clear();
    }
}
