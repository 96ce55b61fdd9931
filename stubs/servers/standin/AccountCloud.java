// Account cloud stand-in (test support): the vendor's account service (api/v3/register/, login/, password/reset/) on 127.0.0.1, keeping the accounts it registered in memory.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AccountCloud {

    /** The system property the app's AccountManager reads the account cloud's base URL from. */
    public static final String URL_PROPERTY = "cavalier.account.url";

    private static final String[] REGISTER_FIELDS = {"username", "email", "password", "first_name", "last_name"};

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<String> resetMails = new ArrayList<String>();
    private HttpServer server;

    private static class Account {
        String username;
        String email;
        String password;
        String firstName;
        String lastName;
        String evrythngUserId;
        String evrythngApiKey;
        String token;
    }

    /** Starts the account cloud on an ephemeral port of 127.0.0.1 and points cavalier.account.url at it. */
    public static AccountCloud start() throws IOException {
        AccountCloud cloud = new AccountCloud();
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        cloud.server.createContext("/api/v3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.handle(exchange);
            }
        });
        cloud.server.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + cloud.server.getAddress().getPort() + "/");
        return cloud;
    }

    /** The e-mail addresses a password-reset mail went to, oldest first. */
    public synchronized List<String> resetMails() {
        return new ArrayList<String>(resetMails);
    }

    /** An HTTP status and the JSON body that goes with it. */
    private static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = new Reply(405, messages("detail", "Method not allowed."));
        } else {
            Map<String, String> form = readForm(exchange.getRequestBody());
            synchronized (this) {
                if (path.equals("/api/v3/register/")) {
                    reply = register(form);
                } else if (path.equals("/api/v3/login/")) {
                    reply = login(form);
                } else if (path.equals("/api/v3/password/reset/")) {
                    reply = reset(form);
                } else {
                    reply = new Reply(404, messages("detail", "Not found."));
                }
            }
        }
        byte[] body = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Stores a new account; a missing field, or a user name or e-mail already taken, is refused with 400. */
    private Reply register(Map<String, String> form) {
        JsonObject errors = new JsonObject();
        for (String field : REGISTER_FIELDS) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                errors.add(field, list("This field may not be blank."));
            }
        }
        if (errors.size() == 0) {
            if (find(form.get("username")) != null) {
                errors.add("username", list("A user with that username already exists."));
            }
            if (find(form.get("email")) != null) {
                errors.add("email", list("A user with that email already exists."));
            }
        }
        if (errors.size() > 0) {
            return new Reply(400, errors);
        }
        Account account = new Account();
        account.username = form.get("username");
        account.email = form.get("email");
        account.password = form.get("password");
        account.firstName = form.get("first_name");
        account.lastName = form.get("last_name");
        account.evrythngUserId = randomHex(12);
        account.evrythngApiKey = randomHex(40);
        account.token = randomHex(20);
        accounts.add(account);
        return new Reply(201, user(account));
    }

    /** The username field takes the user name or the e-mail address; a wrong pair is refused with 400. */
    private Reply login(Map<String, String> form) {
        Account account = find(form.get("username"));
        if (account == null || !account.password.equals(form.get("password"))) {
            return new Reply(400, messages("non_field_errors", "Unable to log in with provided credentials."));
        }
        return new Reply(200, user(account));
    }

    /**
     * A known e-mail gets a reset mail; an unknown one is refused with 404 (the app's client takes
     * a 400 as an answer to read, and reads any answer here as sent).
     */
    private Reply reset(Map<String, String> form) {
        Account account = find(form.get("email"));
        if (account == null || !account.email.equalsIgnoreCase(form.get("email"))) {
            return new Reply(404, messages("email", "No account with this e-mail address."));
        }
        resetMails.add(account.email);
        return new Reply(200, messages("detail", "Password reset e-mail has been sent."));
    }

    /** The account whose user name or e-mail (ignoring case) is the given one, or null. */
    private Account find(String name) {
        if (name == null) {
            return null;
        }
        for (Account account : accounts) {
            if (account.username.equalsIgnoreCase(name) || account.email.equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    /** The fields AccountManager.parseUser reads; a fresh jwt_token each time. */
    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("username", account.username);
        user.addProperty("email", account.email);
        user.addProperty("first_name", account.firstName);
        user.addProperty("last_name", account.lastName);
        user.addProperty("evrythng_user_id", account.evrythngUserId);
        user.addProperty("evrythng_api_key", account.evrythngApiKey);
        user.addProperty("zip_code", "");
        user.addProperty("jwt_token", randomHex(32));
        user.addProperty("token", account.token);
        return user;
    }

    private static JsonObject messages(String field, String message) {
        JsonObject messages = new JsonObject();
        messages.add(field, list(message));
        return messages;
    }

    private static JsonArray list(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
