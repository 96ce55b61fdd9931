// Stand-in for rxdnssd's BonjourService: one DNS-SD service as browsed and resolved.
package com.github.druk.rxdnssd;

import java.net.Inet4Address;
import java.util.Map;

/**
 * Holds the name, type, IPv4 address, port, TXT records and lost flag given to the constructor,
 * and toString adds " lost" only when that flag is set.
 */
public class BonjourService {

    private final String serviceName;
    private final String regType;
    private final Inet4Address inet4Address;
    private final int port;
    private final Map<String, String> txtRecords;
    private final boolean lost;

    public BonjourService(String serviceName, String regType, Inet4Address inet4Address, int port,
                          Map<String, String> txtRecords, boolean lost) {
        this.serviceName = serviceName;
        this.regType = regType;
        this.inet4Address = inet4Address;
        this.port = port;
        this.txtRecords = txtRecords;
        this.lost = lost;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getRegType() {
        return regType;
    }

    public Inet4Address getInet4Address() {
        return inet4Address;
    }

    public int getPort() {
        return port;
    }

    public Map<String, String> getTxtRecords() {
        return txtRecords;
    }

    public boolean isLost() {
        return lost;
    }

    @Override
    public String toString() {
        return "BonjourService{" + serviceName + "." + regType + " " + inet4Address + ":" + port
                + " " + txtRecords + (lost ? " lost" : "") + "}";
    }
}
