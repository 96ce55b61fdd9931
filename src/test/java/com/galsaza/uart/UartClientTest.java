/*
 * Tests a client that talks to a speaker over TCP, with a local server socket playing the speaker.
 * A command goes out as a 20-byte header followed by its bytes. A reply in the same framing
 * reaches the listener as text, and an empty address stops at a warning to the listener.
 */
package com.galsaza.uart;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UartClientTest {

    @Test
    public void sendsFramedCommandAndReadsFramedReply() throws Exception {
        final CountDownLatch connected = new CountDownLatch(1);
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getLocalPort for the
        // client.
        try (ServerSocket server = new ServerSocket(0)) {
            UartClient client = new UartClient("127.0.0.1", server.getLocalPort(), new UartListener() {
                public void onConnected() { connected.countDown(); }
                public void onDataReceived(String data) { received.add(data); }
                public void onWarning(String info) { }
                public void onError(Exception e) { }
            });
            client.connect();
            try (Socket speaker = server.accept()) {
                connected.await(5, TimeUnit.SECONDS);
                client.sendCommand("MCU+PAS+RAKOIT:LED:1&");
                byte[] header = new byte[20];
                DataInputStream in = new DataInputStream(speaker.getInputStream());
                in.readFully(header);
                // The byte at offset 4 must equal 21, the byte count of the 21-character command,
                // so the length's low byte sits there.
                assertEquals(21, header[4]);
                byte[] payload = new byte[21];
                in.readFully(payload);
                assertEquals("MCU+PAS+RAKOIT:LED:1&", new String(payload, StandardCharsets.UTF_8));

                byte[] reply = "AXX+VOL+050&".getBytes(StandardCharsets.UTF_8);
                byte[] frame = new byte[20 + reply.length];
                // The reply is framed the way the client frames commands: 12 payload bytes after a
                // 20-byte header, 32 bytes in all, with the length written at offset 4 by the
                // client's own writeInt.
                UartClient.writeInt(frame, 4, reply.length);
                System.arraycopy(reply, 0, frame, 20, reply.length);
                OutputStream out = speaker.getOutputStream();
                out.write(frame);
                out.flush();
                assertEquals("AXX+VOL+050&", received.poll(5, TimeUnit.SECONDS));
            } finally {
                client.disconnect();
            }
        }
    }

    @Test
    public void emptyAddressIsOnlyAWarning() {
        final String[] warning = new String[1];
        new UartClient("", 8899, new UartListener() {
            public void onConnected() { }
            public void onDataReceived(String data) { }
            public void onWarning(String info) { warning[0] = info; }
            public void onError(Exception e) { }
        }).connect();
        // The exact warning text is compared, so changing the client's message breaks this test.
        assertEquals("请输入正确的IP。", warning[0]);
    }
}
