/*
 * Keeps one process-wide set of speaker records seen over DNS-SD. contains and add share one lock.
 * Membership follows BonjourDevice.equals, so a second record with the same service name and
 * source address is not stored again.
 */
package com.galsaza.service.online_service.registry;

import com.galsaza.service.online_service.model.BonjourDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The speakers seen over DNS-SD so far.
 */
public class DeviceRegistry {
    private static final DeviceRegistry instance = new DeviceRegistry();

    private final Set<BonjourDevice> devices = new HashSet<BonjourDevice>();

    public static DeviceRegistry getInstance() {
        return instance;
    }

    public synchronized boolean contains(BonjourDevice device) {
        return devices.contains(device);
    }

    public synchronized void add(BonjourDevice device) {
        devices.add(device);
    }
}
