// Stand-in for Cling's DatagramProcessorImpl: reads an HTTP-over-UDP (SSDP) packet's start line and headers.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {

    /**
     * A packet that carries no sender (one built locally) is taken as coming from receivedOnAddress.
     *
     * @throws IllegalArgumentException when the packet holds no start line
     */
    @Override
    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(),
                StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || lines[0].trim().length() == 0) {
            throw new IllegalArgumentException("Empty SSDP datagram");
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        InetAddress source = datagram.getAddress() != null ? datagram.getAddress() : receivedOnAddress;
        return new IncomingDatagramMessage(lines[0].trim(), headers, source);
    }
}
