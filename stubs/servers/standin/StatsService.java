// Statistics replacement (test support): the statistics service the app calls (install registration, log upload) on 127.0.0.1, keeping what it receives in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

public class StatsService extends CloudHost {

    /** The system property the app's statistics library reads the service's base URL from. */
    public static final String URL_PROPERTY = "cavalier.stats.url";

    /** One registered install: who it says it is in its X-Zentalia headers, and what it sent. */
    public static class Install {
        public String uuid;
        public String project;
        public String origin;
        public JsonObject info;
    }

    /** One log report: its fields, the confirmation ID it got and the file put for it (null until then). */
    public static class Report {
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        public String confirmationId;
        public byte[] file;
    }

    private final List<Install> installs = new ArrayList<Install>();
    private final List<Report> reports = new ArrayList<Report>();

    public static StatsService start() throws IOException {
        StatsService service = new StatsService();
        service.bind(URL_PROPERTY);
        return service;
    }

    public synchronized List<Install> installs() {
        return new ArrayList<Install>(installs);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    @Override
    void serve(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/datav2/log/file/") && method.equals("PUT")) {
            int index = parseIndex(path.substring("/datav2/log/file/".length()));
            if (index < 0 || index >= reports.size()) {
                respond(exchange, 404, "{\"message\":\"no such upload\"}");
                return;
            }
            reports.get(index).file = body;
            respond(exchange, 200, "{}");
            return;
        }
        String uuid = exchange.getRequestHeaders().getFirst("X-Zentalia-Uuid");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject json;
        try {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            json = null;
        }
        // Only the presence of the two headers and the LKP1-HMAC-SHA256 prefix is checked; the
        // HMAC signature itself is never verified, so any signature passes here, unlike a signing
        // service that rejects a wrong signature.
        if (uuid == null || auth == null || !auth.startsWith("LKP1-HMAC-SHA256")) {
            respond(exchange, 401, "{\"message\":\"unsigned request\"}");
        } else if (json == null || !method.equals("POST")) {
            respond(exchange, 400, "{\"message\":\"JSON body expected\"}");
        } else if (path.equals("/datav2/app/device/info")) {
            Install install = new Install();
            install.uuid = uuid;
            install.project = exchange.getRequestHeaders().getFirst("X-Zentalia-Project");
            install.origin = exchange.getRequestHeaders().getFirst("X-Zentalia-Origin");
            install.info = json;
            installs.add(install);
            JsonObject data = new JsonObject();
            data.addProperty("endpoint", baseUrl + "datav2/events");
            data.addProperty("streamname", "events-" + install.project);
            data.addProperty("content_type", "application/x-amz-json-1.1");
            data.addProperty("id", secret());
            data.addProperty("cert", secret());
            data.addProperty("service", "kinesis");
            data.addProperty("region", "us-east-1");
            data.addProperty("amz_target", "Kinesis_20131202.PutRecords");
            data.addProperty("token", secret());
            JsonObject api = new JsonObject();
            api.add("data", data);
            JsonObject reply = new JsonObject();
            reply.add("api", api);
            respond(exchange, 200, reply.toString());
        } else if (path.equals("/datav2/log/upload")) {
            Report report = new Report();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                report.fields.put(entry.getKey(), entry.getValue().getAsString());
            }
            report.confirmationId = secret().substring(0, 8).toUpperCase();
            reports.add(report);
            JsonObject reply = new JsonObject();
            reply.addProperty("url", baseUrl + "datav2/log/file/" + (reports.size() - 1));
            reply.addProperty("confirmationID", report.confirmationId);
            respond(exchange, 200, reply.toString());
        } else {
            respond(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    private static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** What it holds, as "==" lines: the installs registered and each report with its file. */
    public synchronized String describe() {
        StringBuilder out = new StringBuilder("== stats: " + installs.size() + " install(s) registered, " + reports.size() + " report(s)\n");
        for (Report report : reports) {
            out.append("== report ").append(report.confirmationId).append(" ").append(report.fields)
                    .append(", file ").append(report.file == null ? "none" : report.file.length + " bytes").append("\n");
        }
        return out.toString();
    }
}
