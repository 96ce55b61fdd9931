/*
 * Serves files from the firmware folder over HTTP/1.0. The constructor binds the server socket and
 * starts a daemon thread that accepts connections. Each connection gets its own thread that
 * answers one request and then closes. serve reads only the request line, ignoring headers. It
 * sends a 404 with an empty body, or a 200 with the whole file. stop closes the socket, which
 * makes the pending accept throw and ends the loop.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The phone-side file server a speaker fetches a firmware file from during an upgrade: answers
 * "GET /<name>" with that file from the firmware folder, on the given port, until stopped.
 */
public class ProgressListener {
    private final ServerSocket serverSocket;
    private final File dir;

    /**
     * Binding happens here, so a busy port throws IOException to the caller and no thread is
     * started.
     */
    public ProgressListener(int port, File dir) throws IOException {
        this.dir = dir;
        serverSocket = new ServerSocket(port);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "firmware-file-server");
        // As a daemon, the accept thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    private void acceptLoop() {
        // After stop, isClosed is true and the loop ends. An accept error while the socket is
        // still open just loops again.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            // The request line is read byte by byte as chars up to "\n", and trim drops the "\r".
            while ((c = in.read()) != -1 && c != '\n') {
                line.append((char) c);
            }
            String[] parts = line.toString().trim().split(" ");
            OutputStream out = socket.getOutputStream();
            File file = null;
            if (parts.length >= 2 && parts[0].equals("GET")) {
                // Decoding happens before the checks below, so an encoded "%2F" or ".." is caught.
                // For example, "GET /fw%20a.bin HTTP/1.1" yields the name "fw a.bin".
                String name = URLDecoder.decode(parts[1].replaceFirst("^/+", ""), "UTF-8");
                File candidate = new File(dir, name);
                // Only files directly in the firmware folder are served.
                if (!name.contains("/") && !name.contains("..") && candidate.isFile()) {
                    file = candidate;
                }
            }
            if (file == null) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
            } else {
                // Content-Length is the file size at this moment. The connection is closed after
                // the body.
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + file.length() + "\r\n\r\n").getBytes("US-ASCII"));
                FileInputStream fin = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = fin.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    fin.close();
                }
            }
            out.flush();
        } catch (IOException e) {
            // the speaker hung up
        } finally {
            try {
                // One request per connection; the socket is closed whether serving succeeded or
                // not.
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
