/*
 * Serves the phone's offered songs and cached covers to the speaker over a small hand-written
 * HTTP/1.1 server. a(String) fills ItemCache through MediaScanner. a() binds a ServerSocket on the
 * phone's Wi-Fi address at ServerConfig.port and starts a daemon accept thread that gives each
 * connection its own thread. serve parses the request line and headers, then looks the path up
 * first as an ItemCache name and then as a file under the cover cache root. send writes the
 * headers and either the whole file or one byte range, and every response closes the connection.
 */
package org.ixletra.media;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.CoverCache;
import com.galsaza.utils.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's media server: hands the speaker the songs MediaScanner offered as
 * http://<phone>:ServerConfig.port/audio-item-<id> (the item's file, with ranges) and the covers
 * MediaUtils cached, by their path. It listens on the phone's Wi-Fi address.
 */
public class MediaServer {

    /**
     * The one listening socket; once a() has bound it, a later a() call returns without starting a
     * second server.
     */
    private static ServerSocket server;

    /** Offers the phone's songs with these _ids (comma-separated; all for null) in ItemCache. */
    public static void a(String ids) {
        // The page size is the count of all audio files and the page is 1, so a single page holds
        // every match; mode 2 lists tracks, and the id filter is on only when ids is given.
        MediaScanner.browseTracks(new TrackQuery(false, MediaScanner.countAudioFiles(), 1, 2, ids, ids != null));
    }

    /** Starts serving, unless it already does; without a Wi-Fi address there is no one to serve. */
    public static synchronized void a() throws IOException {
        if (server != null) {
            return;
        }
        String phone = DeviceUtils.getIpAddress(WAApplication.instance);
        if (phone.equals("0.0.0.0")) {
            throw new IOException("the phone has no Wi-Fi address");
        }
        InetAddress address = InetAddress.getByName(phone);
        // A backlog of 50 pending connections; binding to the Wi-Fi address keeps the server off
        // the phone's other interfaces.
        server = new ServerSocket(ServerConfig.port, 50, address);
        // The thread loops on this local reference, the socket it was started for, rather than
        // rereading the static field.
        final ServerSocket listening = server;
        Thread accepting = new Thread("media-server") {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        // accept blocks until the speaker connects. Each client gets its own
                        // thread, so a long song transfer does not hold up a cover request
                        // arriving meanwhile.
                        final Socket client = listening.accept();
                        new Thread("media-server-client") {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException ex) {
                        // accept throws once the socket is closed or on any other I/O error, and
                        // that ends the accept loop for good.
                        return;
                    }
                }
            }
        };
        // A daemon thread does not keep the process alive on its own.
        accepting.setDaemon(true);
        accepting.start();
    }

    private static void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            // A request line such as "GET /audio-item-12 HTTP/1.1" splits into method, target and
            // version.
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            // Headers are read up to the blank line that ends them. readLine also returns "" at
            // end of stream, so a cut-off request ends the loop. Names are lowercased so "Range"
            // and "range" both match.
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            OutputStream out = client.getOutputStream();
            // Only GET and HEAD are answered; any other method, or a request line without a
            // target, gets 405 with an empty body.
            if (request.length < 2 || !(request[0].equals("GET") || request[0].equals("HEAD"))) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            // The query string is dropped before percent-decoding, so "/audio-item-12?x=1" becomes
            // "/audio-item-12".
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
            File file = null;
            String type = null;
            // The leading slash is removed to match the ItemCache key: "/audio-item-12" looks up
            // "audio-item-12".
            CachedItem item = ItemCache.get(path.replaceFirst("^/", ""));
            if (item != null) {
                file = new File(item.getPath());
                type = item.getType();
            } else if (path.startsWith(CoverCache.getCacheRoot() + "/") && new File(path).getCanonicalPath()
                    .startsWith(new File(CoverCache.getCacheRoot() + "/").getCanonicalPath() + File.separator)) {
                // A path not in ItemCache is served only when it starts with the cover cache root
                // both as written and after canonicalising; the canonical check turns away a path
                // whose ".." segments lead outside that root.
                file = new File(path);
                if (file.isFile()) {
                    InputStream head = new BufferedInputStream(new FileInputStream(file));
                    // guessContentTypeFromStream needs a stream that supports mark and reset,
                    // which BufferedInputStream does. The stream is opened only for this look at
                    // the first bytes, and when no type is found the cover falls back to
                    // image/jpeg.
                    type = URLConnection.guessContentTypeFromStream(head);
                    head.close();
                }
                if (type == null) type = "image/jpeg";
            }
            // Unknown names, paths outside the cover root, directories and missing files all end
            // as 404.
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            // HEAD goes through send as well, with body false, so it gets the same headers without
            // the bytes.
            send(out, file, type, headers.get("range"), request[0].equals("GET"));
        } catch (IOException ex) {
            // the speaker went away
        } finally {
            try {
                // The socket is closed after every request, matching the "Connection: close" that
                // each response sends.
                client.close();
            } catch (IOException ex) {
            }
        }
    }

    /** The whole file (200), or the part a "bytes=from-to" range asks for (206; 416 outside it). */
    private static void send(OutputStream out, File file, String type, String range, boolean body) throws IOException {
        // Without a usable range the whole file goes out: from 0 to length - 1, with status 200.
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String status = "200 OK";
        // Only a single "bytes=" range is honoured; a multi-range request (one with a comma) or
        // another unit falls through to a full 200 response.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            // Limit -1 keeps an empty piece, so "bytes=500-" gives ["500", ""] and "bytes=-500"
            // gives ["", "500"].
            String[] ends = range.substring(6).split("-", -1);
            try {
                if (ends[0].trim().length() == 0) {
                    // A suffix range asks for the last N bytes: on a 1000-byte file "bytes=-300"
                    // gives 700 to 999, and a suffix longer than the file starts at 0.
                    from = Math.max(0, length - Long.parseLong(ends[1].trim()));
                } else {
                    from = Long.parseLong(ends[0].trim());
                    // An end past the file is cut back to the last byte: "bytes=200-5000" on a
                    // 1000-byte file sends 200 to 999.
                    if (ends[1].trim().length() > 0) to = Math.min(to, Long.parseLong(ends[1].trim()));
                }
            } catch (NumberFormatException ex) {
                // Putting from at the file length makes the check below answer 416 for a number
                // that does not parse.
                from = length;
            }
            // This also catches a start at or past the end: "bytes=1000-" on a 1000-byte file
            // gives from 1000 above to 999.
            if (from > to) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                return;
            }
            status = "206 Partial Content";
        }
        // Content-Length is the size of the span, to - from + 1, so the whole of a 1000-byte file
        // gives 1000.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\nContent-Type: ").append(type)
                .append("\r\nContent-Length: ").append(to - from + 1).append("\r\nAccept-Ranges: bytes\r\n");
        if (status.startsWith("206")) {
            // For 206 the header reads, for example, "bytes 200-999/1000".
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
        }
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
        // HEAD ends here, after the headers.
        if (!body) return;
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            // Reading starts at the range start, and each read is capped at the bytes left, so the
            // last read stops at to.
            data.seek(from);
            byte[] buffer = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                // If the file ends early, the body comes out shorter than the Content-Length
                // already sent.
                if (n < 0) break;
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
        } finally {
            data.close();
        }
    }

    /**
     * Reads a line one byte at a time, turning each byte straight into a char, dropping CR and
     * stopping at LF or end of stream.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
