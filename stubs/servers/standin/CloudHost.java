// Cloud replacements (test support): the HTTP server the helpdesk and statistics replacements share, on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

abstract class CloudHost {
    private HttpServer server;
    /** The base URL the app is pointed at, ending in "/". */
    String baseUrl;

    /**
     * Binds the address and port that the setting names (the tests' settings name fixed loopback
     * ones), or a free port of 127.0.0.1 when it is unset, and points the setting at it.
     */
    void bind(String property) throws IOException {
        String set = System.getProperty(property);
        InetSocketAddress address = set == null ? new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)
                : new InetSocketAddress(InetAddress.getByName(URI.create(set).getHost()), URI.create(set).getPort());
        server = HttpServer.create(address, 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] body = readAll(exchange.getRequestBody());
                    synchronized (CloudHost.this) {
                        serve(exchange, body);
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty(property, baseUrl);
    }

    /** Answers one request; called with this host's lock held. */
    abstract void serve(HttpExchange exchange, byte[] body) throws IOException;

    static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The value of a query parameter, or null. */
    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
