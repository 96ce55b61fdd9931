// Stand-in for Cling's Registry: the remote devices found so far, and the listeners told of changes.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

    /** A device missing from this many searches in a row is removed. */
    private static final int MAX_MISSED_SEARCHES = 2;

    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    private final Map<String, RemoteDevice> devices = new LinkedHashMap<String, RemoteDevice>();
    private final Map<String, Integer> missedSearches = new HashMap<String, Integer>();
    private final Set<String> seenInSearch = new HashSet<String>();

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(devices.values());
    }

    /**
     * Takes the UDN with or without its "uuid:" prefix.
     */
    public synchronized RemoteDevice getRemoteDevice(String udn) {
        if (udn == null) {
            return null;
        }
        return devices.get(udn.startsWith("uuid:") ? udn.substring(5) : udn);
    }

    public void removeAllRemoteDevices() {
        List<RemoteDevice> removed;
        synchronized (this) {
            removed = new ArrayList<RemoteDevice>(devices.values());
            devices.clear();
            missedSearches.clear();
            seenInSearch.clear();
        }
        for (RemoteDevice device : removed) {
            notifyRemoved(device);
        }
    }

    /**
     * Adds a device, or replaces the one with the same UDN; listeners hear only of new devices,
     * and of a known one that answers from another address (removed there, added here).
     */
    public void addDevice(RemoteDevice device) {
        String udn = device.getIdentity().getUdn().getIdentifierString();
        RemoteDevice previous;
        synchronized (this) {
            previous = devices.put(udn, device);
            missedSearches.put(udn, 0);
            seenInSearch.add(udn);
        }
        boolean moved = previous != null && !String.valueOf(previous.getIdentity().getDescriptorURL()).equals(String.valueOf(device.getIdentity().getDescriptorURL()));
        if (moved) {
            notifyRemoved(previous);
        }
        if (previous == null || moved) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceAdded(this, device);
            }
        }
    }

    public synchronized void beginSearch() {
        seenInSearch.clear();
    }

    /**
     * Counts a missed search for every device that did not answer since beginSearch, and removes
     * those that missed MAX_MISSED_SEARCHES in a row.
     */
    public void endSearch() {
        List<RemoteDevice> removed = new ArrayList<RemoteDevice>();
        synchronized (this) {
            for (String udn : new ArrayList<String>(devices.keySet())) {
                if (seenInSearch.contains(udn)) {
                    continue;
                }
                Integer missed = missedSearches.get(udn);
                int count = (missed == null ? 0 : missed) + 1;
                if (count >= MAX_MISSED_SEARCHES) {
                    removed.add(devices.remove(udn));
                    missedSearches.remove(udn);
                } else {
                    missedSearches.put(udn, count);
                }
            }
        }
        for (RemoteDevice device : removed) {
            notifyRemoved(device);
        }
    }

    private void notifyRemoved(RemoteDevice device) {
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, device);
        }
    }
}
