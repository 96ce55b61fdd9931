// Stand-in for Cling's DeviceType: a device type URN such as urn:schemas-upnp-org:device:MediaRenderer:1.
package org.teleal.cling.model.types;

public class DeviceType {

    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /**
     * Reads "urn:<namespace>:device:<type>:<version>"; anything else is kept whole as the type.
     */
    public static DeviceType valueOf(String urn) {
        String[] parts = urn.trim().split(":");
        if (parts.length == 5 && parts[0].equals("urn") && parts[2].equals("device")) {
            try {
                return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
            } catch (NumberFormatException e) {
                // not a versioned URN
            }
        }
        return new DeviceType("", urn.trim(), 1);
    }

    /** The type's name, e.g. "MediaRenderer". */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
