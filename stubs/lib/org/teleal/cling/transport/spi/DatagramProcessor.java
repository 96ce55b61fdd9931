// Stand-in for Cling's DatagramProcessor: turns a received UDP packet into an SSDP message.
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public interface DatagramProcessor {

    IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram);
}
