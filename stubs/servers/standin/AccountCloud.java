// Account cloud stand-in (test support): the vendor's account service (api/v3/register/, login/, password/reset/) on 127.0.0.1, keeping the accounts it registered in memory, and its Alexa splash switch (apiv1/app/alexasplash, SigV4-signed).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AccountCloud {

    /** The system property the app's AccountManager reads the account cloud's base URL from. */
    public static final String URL_PROPERTY = "cavalier.account.url";

    private static final String[] REGISTER_FIELDS = {"username", "email", "password", "first_name", "last_name"};

    private static final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final List<String> resetMails = new ArrayList<String>();
    /** The Alexa splash switch of each app name: 1 on, 0 off. */
    private final Map<String, Integer> alexaSplash = new HashMap<String, Integer>();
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
        cloud.server.createContext("/apiv1/app/alexasplash", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.alexaSplash(exchange);
            }
        });
        cloud.server.start();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + cloud.server.getAddress().getPort() + "/");
        return cloud;
    }

    /** Turns the Alexa splash on or off for the app with this name; an app the cloud doesn't know gets it off. */
    public synchronized void setAlexaSplash(String appName, boolean on) {
        alexaSplash.put(appName, on ? 1 : 0);
    }

    /** The user name of the account the cloud gave this key ("token") to, or null. */
    public synchronized String accountOfKey(String key) {
        for (Account account : accounts) {
            if (account.token.equals(key)) {
                return account.username;
            }
        }
        return null;
    }

    /** The key of this user's account, which it registers first (password "secret1") when the cloud doesn't know it. */
    public synchronized String keyOf(String username) {
        if (find(username) == null) {
            Map<String, String> form = new HashMap<String, String>();
            form.put("username", username);
            form.put("email", username + "@example.com");
            form.put("password", "secret1");
            form.put("first_name", username);
            form.put("last_name", "Standin");
            register(form);
        }
        return find(username).token;
    }

    /** The e-mail addresses a password-reset mail went to, oldest first. */
    public synchronized List<String> resetMails() {
        return new ArrayList<String>(resetMails);
    }

    /** An HTTP status and the JSON body that goes with it. */
    static class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** {"status": 0|1} for the app name asked about, to a request signed with the app's key pair; 403 otherwise. */
    private void alexaSplash(HttpExchange exchange) throws IOException {
        Reply reply;
        if (!signedWithAppKeys(exchange)) {
            JsonObject refused = new JsonObject();
            refused.addProperty("message", "The request signature we calculated does not match the signature you provided.");
            reply = new Reply(403, refused);
        } else {
            String appName = parsePairs(exchange.getRequestURI().getRawQuery()).get("appname");
            JsonObject status = new JsonObject();
            synchronized (this) {
                status.addProperty("status", alexaSplash.containsKey(appName) ? alexaSplash.get(appName) : 0);
            }
            reply = new Reply(200, status);
        }
        send(exchange, reply);
    }

    /**
     * Signs the same request again (AWS Signature V4, execute-api in us-east-1, at the request's
     * X-Amz-Date) with the pair in cavalier.aws.accessKey/secretKey and compares the Authorization.
     */
    private static boolean signedWithAppKeys(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        if (authorization == null || date == null) {
            return false;
        }
        DefaultRequest<Void> request = new DefaultRequest<Void>("execute-api");
        URI uri = exchange.getRequestURI();
        request.setEndpoint(URI.create("http://" + exchange.getRequestHeaders().getFirst("Host") + uri.getRawPath()));
        request.setHttpMethod(HttpMethodName.valueOf(exchange.getRequestMethod()));
        for (Map.Entry<String, String> parameter : parsePairs(uri.getRawQuery()).entrySet()) {
            request.addParameter(parameter.getKey(), parameter.getValue());
        }
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("execute-api");
        signer.setRegionName("us-east-1");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            signer.setOverrideDate(format.parse(date));
        } catch (ParseException e) {
            return false;
        }
        signer.sign(request, new BasicAWSCredentials(System.getProperty("cavalier.aws.accessKey", ""),
                System.getProperty("cavalier.aws.secretKey", "")));
        return authorization.equals(request.getHeaders().get("Authorization"));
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
        send(exchange, reply);
    }

    /** Answers the exchange with the reply's status and JSON body. */
    static void send(HttpExchange exchange, Reply reply) throws IOException {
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

    static String randomHex(int bytes) {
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
        return parsePairs(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** "a=1&b=2" (a form body or a raw query) as a map of decoded names and values. */
    static Map<String, String> parsePairs(String text) throws java.io.UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
