// Stand-in for Cling's ControlPoint: SSDP search over UDP to the addresses in the setting cling.search.addresses.
package org.teleal.cling.controlpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.c.d.f;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class ControlPoint {

    /** System property: comma-separated hosts the search is sent to. */
    public static final String SEARCH_ADDRESSES_PROPERTY = "cling.search.addresses";
    /** The SSDP multicast group, searched when the property is not set. */
    public static final String SSDP_GROUP = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private static final Logger log = Logger.getLogger(ControlPoint.class.getName());
    private static final int SEARCH_MILLIS = 2000;

    private final Router router;
    private final Registry registry;
    private final DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cling-search");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicBoolean searchWaiting = new AtomicBoolean();
    private volatile DatagramSocket socket;

    public ControlPoint(Router router, Registry registry) {
        this.router = router;
        this.registry = registry;
    }

    /**
     * Searches for media renderers in the background: see a(f).
     */
    public void search() {
        searchFor(MEDIA_RENDERER);
    }

    /**
     * Searches in the background for every device that answers the given target. The answers
     * that come in within two seconds are followed up through the router; afterwards devices
     * that missed two searches in a row leave the registry.
     */
    public void a(f header) {
        searchFor(header.getString());
    }

    /** A search asked for while another still waits to start is left to that one. */
    private void searchFor(final String searchTarget) {
        if (executor.isShutdown() || !searchWaiting.compareAndSet(false, true)) {
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    searchWaiting.set(false);
                    runSearch(searchTarget);
                }
            });
        } catch (RejectedExecutionException e) {
            // shut down meanwhile
        }
    }

    /**
     * Stops searching: a search under way is cut short and the search thread has ended on return.
     */
    public void shutdown() {
        executor.shutdownNow();
        DatagramSocket current = socket;
        if (current != null) {
            current.close();
        }
        try {
            executor.awaitTermination(SEARCH_MILLIS * 4, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runSearch(String searchTarget) {
        registry.beginSearch();
        List<IncomingDatagramMessage> answers = new ArrayList<IncomingDatagramMessage>();
        try {
            socket = new DatagramSocket();
            byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: " + (SEARCH_MILLIS / 1000) + "\r\n"
                    + "ST: " + searchTarget + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            for (String host : System.getProperty(SEARCH_ADDRESSES_PROPERTY, SSDP_GROUP).split(",")) {
                if (host.trim().length() > 0) {
                    socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host.trim()), SSDP_PORT));
                }
            }
            long deadline = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[4096];
            for (long left = SEARCH_MILLIS; left > 0; left = deadline - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                try {
                    answers.add(datagramProcessor.read(socket.getLocalAddress(), packet));
                } catch (IllegalArgumentException e) {
                    log.log(Level.INFO, "Bad SSDP answer from " + packet.getAddress() + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            if (executor.isShutdown()) {
                return;
            }
            log.log(Level.INFO, "SSDP search failed: " + e);
        } finally {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }
        Set<String> locations = new HashSet<String>();
        for (IncomingDatagramMessage answer : answers) {
            if (executor.isShutdown()) {
                return;
            }
            if (locations.add(String.valueOf(answer.getHeader("LOCATION")))) {
                router.received(answer);
            }
        }
        registry.endSearch();
    }
}
