// Amazon sign-in stand-in (test support): a plain replacement of the Alexa setup splash page, the Login with Amazon consent page (ap/oa) and its token endpoint (auth/o2/token), on 127.0.0.1.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the splash page, the consent page and the token endpoint from one in-memory server:
 * consentPage files a request under a random id, answer turns it into a redirect that carries a
 * one-use code, and token trades that code once for bearer tokens. Unlike Login with Amazon, the
 * user never signs in before the consent page, and neither waiting requests nor issued codes
 * expire, so only their single use limits them. The tokens it hands out are random strings that
 * are not stored, so nothing here checks them again.
 */
public class AmazonSignIn {

    private final SecureRandom random = new SecureRandom();
    /** Sign-in requests waiting for the user's answer, and the codes issued: each {client_id, redirect_uri, scope, state}. */
    private final Map<String, String[]> pending = new HashMap<String, String[]>();
    private final Map<String, String[]> codes = new HashMap<String, String[]>();
    private HttpServer server;

    /** Starts on an ephemeral port of 127.0.0.1 and points cavalier.avs.url, cavalier.amazon.url and cavalier.amazon.api.url at it. */
    public static AmazonSignIn start() throws IOException {
        final AmazonSignIn amazon = new AmazonSignIn();
        amazon.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        amazon.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                amazon.handle(exchange);
            }
        });
        amazon.server.start();
        String base = "http://127.0.0.1:" + amazon.server.getAddress().getPort() + "/";
        System.setProperty("cavalier.avs.url", base);
        System.setProperty("cavalier.amazon.url", base);
        System.setProperty("cavalier.amazon.api.url", base);
        return amazon;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = AccountCloud.parsePairs(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/splash-screen")) {
                page(exchange, 200, "<p>Alexa is built into your speaker.</p>"
                        + "<button onclick=\"AlexaSplashScreen.setUpAlexa('')\">Set up</button>"
                        + "<button onclick=\"AlexaSplashScreen.skipAlexa('')\">Skip</button>");
            } else if (path.equals("/ap/oa")) {
                consentPage(exchange, query);
            } else if (path.equals("/ap/oa/answer")) {
                answer(exchange, query);
            } else if (path.equals("/auth/o2/token") && exchange.getRequestMethod().equals("POST")) {
                token(exchange, AccountCloud.parsePairs(Speaker.readAll(exchange.getRequestBody())));
            } else {
                page(exchange, 404, "<p>Not found</p>");
            }
        } finally {
            exchange.close();
        }
    }

    /** Asks the user to allow the client; a request without client, redirect or response_type=code is refused. */
    private void consentPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String client = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (client == null || client.isEmpty() || redirect == null || redirect.isEmpty() || !"code".equals(query.get("response_type"))) {
            page(exchange, 400, "<p>We cannot process this sign-in request.</p>");
            return;
        }
        String id = randomHex(8);
        synchronized (this) {
            pending.put(id, new String[]{client, redirect, value(query, "scope"), value(query, "state")});
        }
        page(exchange, 200, "<p>Allow this speaker to use Alexa with your Amazon account?</p>"
                + "<a href=\"/ap/oa/answer?request=" + id + "&allow=1\">Allow</a>"
                + "<a href=\"/ap/oa/answer?request=" + id + "&allow=0\">Cancel</a>");
    }

    /** Redirects to the client with a fresh code (Allow) or with error=access_denied (Cancel). */
    private void answer(HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] request;
        synchronized (this) {
            request = pending.remove(value(query, "request"));
        }
        if (request == null) {
            page(exchange, 400, "<p>This sign-in request has expired.</p>");
            return;
        }
        String target = request[1] + (request[1].contains("?") ? "&" : "?");
        if ("1".equals(query.get("allow"))) {
            String code = randomHex(10);
            synchronized (this) {
                codes.put(code, request);
            }
            target += "code=" + code + "&scope=" + encode(request[2]) + "&state=" + encode(request[3]);
        } else {
            target += "state=" + encode(request[3]) + "&error=access_denied&error_description=" + encode("The user denied the request.");
        }
        exchange.getResponseHeaders().set("Location", target);
        exchange.sendResponseHeaders(302, -1);
    }

    /** Exchanges a code issued here, once, for the client and redirect it was issued to; anything else gets 400. */
    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String[] issued;
        synchronized (this) {
            issued = "authorization_code".equals(form.get("grant_type")) ? codes.get(value(form, "code")) : null;
            if (issued != null && issued[0].equals(form.get("client_id")) && issued[1].equals(form.get("redirect_uri"))) {
                codes.remove(form.get("code"));
            } else {
                issued = null;
            }
        }
        JsonObject body = new JsonObject();
        if (issued == null) {
            body.addProperty("error", "invalid_grant");
            body.addProperty("error_description", "The authorization code is invalid.");
        } else {
            body.addProperty("access_token", "Atza|" + randomHex(24));
            body.addProperty("refresh_token", "Atzr|" + randomHex(24));
            body.addProperty("token_type", "bearer");
            body.addProperty("expires_in", 3600);
        }
        Speaker.respond(exchange, issued == null ? 400 : 200, "application/json", body.toString());
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        Speaker.respond(exchange, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static String value(Map<String, String> map, String key) {
        return map.containsKey(key) ? map.get(key) : "";
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }
}
