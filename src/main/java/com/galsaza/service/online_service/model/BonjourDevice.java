/*
 * Holds what one DNS-SD announcement says about a speaker: service name, type, source address and
 * port, plus the bind addresses from its TXT record. Every field starts as an empty string or
 * zero.
 */
package com.galsaza.service.online_service.model;

/**
 * A speaker as its DNS-SD announcement describes it.
 */
public class BonjourDevice {

    /** Where the speaker serves its UPnP description (TXT keys apc_ip, eth_ip, bind_port). */
    public static class BindInfo {
        public String apcIp = "";
        public String ethIp = "";
        public String bindPort = "";
    }

    public BindInfo bindInfo = new BindInfo();
    public String serviceName = "";
    public String regType = "";
    public String sourceIp = "";
    public int port = 0;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BonjourDevice)) return false;
        BonjourDevice other = (BonjourDevice) o;
        // Two records count as the same speaker when service name and source address match. Type,
        // port and bind info are ignored, so a re-announcement with a new port is still a
        // duplicate in a set.
        return serviceName.equals(other.serviceName) && sourceIp.equals(other.sourceIp);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so hash-based sets stay consistent with it.
        return serviceName.hashCode() * 31 + sourceIp.hashCode();
    }

    @Override
    public String toString() {
        return "BonjourDevice [serviceName=" + serviceName + ", regType=" + regType + ", sourceIp=" + sourceIp
                + ", port=" + port + ", apcIp=" + bindInfo.apcIp + ", ethIp=" + bindInfo.ethIp
                + ", bindPort=" + bindInfo.bindPort + "]";
    }
}
