// Speaker cloud replacement (test support): the speaker registry's api/v3/speakers/ (list, create, update) on 127.0.0.1, with the records of each account kept in memory; keys are checked at the account cloud.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

public class SpeakerCloud extends CloudHost {

    /** The system property the app's DeviceCloudApi reads the speaker cloud's base URL from. */
    public static final String URL_PROPERTY = "cavalier.speakercloud.url";

    private final AccountCloud accounts;
    /** The records of each account (by user name), oldest first; each record's fields as the app sent them, with "id". */
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<String, List<Map<String, String>>>();
    private int nextId = 1;

    private SpeakerCloud(AccountCloud accounts) {
        this.accounts = accounts;
    }

    /** Starts on a free port of 127.0.0.1 (see CloudHost.bind), taking the keys the account cloud gave. */
    public static SpeakerCloud start(AccountCloud accounts) throws IOException {
        SpeakerCloud cloud = new SpeakerCloud(accounts);
        System.clearProperty(URL_PROPERTY);
        cloud.bind(URL_PROPERTY);
        return cloud;
    }

    /** A copy of the records of this account. */
    public synchronized List<Map<String, String>> records(String username) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        List<Map<String, String>> held = records.get(username);
        if (held != null) {
            for (Map<String, String> record : held) {
                copy.add(new LinkedHashMap<String, String>(record));
            }
        }
        return copy;
    }

    @Override
    void serve(HttpExchange exchange, byte[] body) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user = authorization != null && authorization.startsWith("token ") ? accounts.accountOfKey(authorization.substring(6)) : null;
        if (user == null) {
            respond(exchange, 401, "{\"detail\":\"Invalid token.\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/api/v3/speakers/")) {
            respond(exchange, 404, "{\"detail\":\"Not found.\"}");
            return;
        }
        String id = path.substring("/api/v3/speakers/".length()).replace("/", "");
        List<Map<String, String>> held = records.get(user);
        if (held == null) {
            held = new ArrayList<Map<String, String>>();
            records.put(user, held);
        }
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && id.isEmpty()) {
            respond(exchange, 200, new Gson().toJson(held));
        } else if (method.equals("POST") && id.isEmpty()) {
            Map<String, String> record = new LinkedHashMap<String, String>();
            record.put("id", String.valueOf(nextId++));
            record.putAll(AccountCloud.parsePairs(new String(body, StandardCharsets.UTF_8)));
            held.add(record);
            respond(exchange, 201, new Gson().toJson(record));
        } else if (method.equals("PUT") && !id.isEmpty()) {
            for (Map<String, String> record : held) {
                if (record.get("id").equals(id)) {
                    record.putAll(AccountCloud.parsePairs(new String(body, StandardCharsets.UTF_8)));
                    record.put("id", id);
                    respond(exchange, 200, new Gson().toJson(record));
                    return;
                }
            }
            respond(exchange, 404, "{\"detail\":\"Not found.\"}");
        } else {
            respond(exchange, 405, "{\"detail\":\"Method not allowed.\"}");
        }
    }
}
