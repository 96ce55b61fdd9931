// Stand-in for Cling's Device: a UPnP device's identity, type and details as its description gives them.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/**
 * Holds only a device's identity, type and details; Cling's Device also carries services and
 * embedded devices.
 */
public abstract class Device {

    private final RemoteDeviceIdentity identity;
    private final DeviceType type;
    private final DeviceDetails details;

    protected Device(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details) {
        this.identity = identity;
        this.type = type;
        this.details = details;
    }

    public RemoteDeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity.getUdn() + " " + details.getFriendlyName();
    }
}
