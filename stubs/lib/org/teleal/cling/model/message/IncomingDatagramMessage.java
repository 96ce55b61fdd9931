// Stand-in for Cling's IncomingDatagramMessage: one SSDP datagram read into its start line and headers.
package org.teleal.cling.model.message;

import java.net.InetAddress;
import java.util.Map;

public class IncomingDatagramMessage {

    private final String startLine;
    private final Map<String, String> headers;
    private final InetAddress sourceAddress;

    /**
     * @param headers header values by upper-case name
     */
    public IncomingDatagramMessage(String startLine, Map<String, String> headers, InetAddress sourceAddress) {
        this.startLine = startLine;
        this.headers = headers;
        this.sourceAddress = sourceAddress;
    }

    public String getStartLine() {
        return startLine;
    }

    /** The header's value, or null; the name is matched ignoring case. */
    public String getHeader(String name) {
        return headers.get(name.toUpperCase());
    }

    public InetAddress getSourceAddress() {
        return sourceAddress;
    }

    @Override
    public String toString() {
        return startLine + " from " + sourceAddress + " " + headers;
    }
}
