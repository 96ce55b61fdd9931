package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The slaves of speaker groups by uuid. A slave's router field holds its master's uuid.
 * beginUpdate/endUpdate let one caller change several entries without others reading halfway.
 */
public class DeviceCache {
    private static final DeviceCache instance = new DeviceCache();

    private final Map<String, DeviceItem> devices = new LinkedHashMap<String, DeviceItem>();
    private final ReentrantLock updateLock = new ReentrantLock();

    public static DeviceCache getInstance() {
        return instance;
    }

    public void beginUpdate() {
        updateLock.lock();
    }

    public void endUpdate() {
        updateLock.unlock();
    }

    public void put(String uuid, DeviceItem item) {
        // A slave the search found too is kept as the search's entry, so the screens and the
        // cache share its state.
        DeviceItem found = DeviceManager.getInstance().findDevice(uuid);
        if (found != null && found != item) {
            found.maskState = item.maskState;
            found.router = item.router;
            found.playerState.applyVolume(item.playerState.getVolume());
            item = found;
        }
        updateLock.lock();
        try {
            devices.put(uuid, item);
        } finally {
            updateLock.unlock();
        }
    }

    public void remove(String uuid) {
        updateLock.lock();
        try {
            devices.remove(uuid);
        } finally {
            updateLock.unlock();
        }
    }

    /** null when no slave has this uuid. */
    public DeviceItem get(String uuid) {
        updateLock.lock();
        try {
            return devices.get(uuid);
        } finally {
            updateLock.unlock();
        }
    }

    /** The slaves of this master; an empty list, never null. */
    public List<DeviceItem> getSlaves(String masterUuid) {
        List<DeviceItem> slaves = new ArrayList<DeviceItem>();
        updateLock.lock();
        try {
            for (DeviceItem item : devices.values()) {
                if (item.router != null && item.router.equals(masterUuid)) slaves.add(item);
            }
        } finally {
            updateLock.unlock();
        }
        return slaves;
    }

    /** The cached speakers of this name; an empty list, never null. */
    public List<DeviceItem> getDevicesByName(String name) {
        List<DeviceItem> named = new ArrayList<DeviceItem>();
        for (DeviceItem item : getCachedDevices()) {
            if (item.name != null && item.name.equals(name)) named.add(item);
        }
        return named;
    }

    public Collection<DeviceItem> getCachedDevices() {
        updateLock.lock();
        try {
            return new ArrayList<DeviceItem>(devices.values());
        } finally {
            updateLock.unlock();
        }
    }

    public void clear() {
        updateLock.lock();
        try {
            devices.clear();
        } finally {
            updateLock.unlock();
        }
    }
}
