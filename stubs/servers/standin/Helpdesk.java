// Helpdesk replacement (test support): the helpdesk's v2 API the app calls (ticket fields, uploads, tickets) on 127.0.0.1, keeping what it receives in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

/**
 * Serves the helpdesk's v2 calls for ticket fields, uploads and tickets over HTTP, and keeps every
 * upload and created ticket in memory so a test can read them back through tickets() and
 * describe(). A token handed out by uploads.json links its file to the ticket whose comment lists
 * that token.
 */
public class Helpdesk extends CloudHost {

    /** The system property the app's ZendeskClient reads the helpdesk's base URL from. */
    public static final String URL_PROPERTY = "cavalier.helpdesk.url";

    /** A ticket as created: its id, subject, comment text, requester and the files it carries. */
    public static class Ticket {
        public int id;
        public String subject;
        public String body;
        public String requesterEmail;
        /** The uploads the comment named, by file name. */
        public final Map<String, byte[]> attachments = new LinkedHashMap<String, byte[]>();
    }

    private final JsonArray fields = new JsonArray();
    private final Map<String, String> uploadNames = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final List<Ticket> tickets = new ArrayList<Ticket>();
    private boolean answering = true;

    /** Starts the helpdesk (see CloudHost.bind) with its ticket fields: subject, description, issue type, music service. */
    public static Helpdesk start() throws IOException {
        Helpdesk helpdesk = new Helpdesk();
        helpdesk.field(21, "Subject", "subject");
        helpdesk.field(22, "Description", "description");
        helpdesk.field(23, "Issue Type", "tagger", "No sound", "Speaker not found", "Music service", "Other");
        helpdesk.field(24, "Music Service", "text");
        helpdesk.bind(URL_PROPERTY);
        return helpdesk;
    }

    private void field(int id, String title, String type, String... options) {
        JsonObject field = new JsonObject();
        field.addProperty("id", id);
        field.addProperty("url", "api/v2/ticket_fields/" + id + ".json");
        field.addProperty("type", type);
        field.addProperty("title", title);
        field.addProperty("raw_title", title);
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            JsonObject option = new JsonObject();
            option.addProperty("id", id * 100 + i);
            option.addProperty("name", options[i]);
            option.addProperty("raw_name", options[i]);
            option.addProperty("value", options[i].toLowerCase().replace(' ', '_'));
            list.add(option);
        }
        field.add("custom_field_options", list);
        fields.add(field);
    }

    /** While off, every request is answered 503 (the helpdesk is down). */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized List<Ticket> tickets() {
        return new ArrayList<Ticket>(tickets);
    }

    @Override
    void serve(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!answering) {
            respond(exchange, 503, "{\"error\":\"Service unavailable\"}");
        } else if (auth == null || !auth.startsWith("Basic ")) {
            respond(exchange, 401, "{\"error\":\"Couldn't authenticate you\"}");
        } else if (path.equals("/api/v2/ticket_fields.json") && method.equals("GET")) {
            JsonObject reply = new JsonObject();
            reply.add("ticket_fields", fields);
            respond(exchange, 200, reply.toString());
        } else if (path.equals("/api/v2/uploads.json") && (method.equals("PUT") || method.equals("POST"))) {
            String name = query(exchange, "filename");
            if (name == null || name.isEmpty()) {
                respond(exchange, 422, "{\"error\":\"filename is missing\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            uploadNames.put(token, name);
            uploads.put(token, body);
            JsonObject upload = new JsonObject();
            // The reply carries only the token, whereas Zendesk's upload reply also describes the
            // stored attachment.
            upload.addProperty("token", token);
            JsonObject reply = new JsonObject();
            reply.add("upload", upload);
            respond(exchange, 201, reply.toString());
        } else if (path.equals("/api/v2/tickets.json") && method.equals("POST")) {
            createTicket(exchange, body);
        } else {
            respond(exchange, 404, "{\"error\":\"InvalidEndpoint\"}");
        }
    }

    private void createTicket(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject ticket;
        try {
            ticket = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("ticket");
        } catch (RuntimeException e) {
            ticket = null;
        }
        if (ticket == null || !ticket.has("subject") || ticket.get("subject").getAsString().trim().isEmpty()) {
            respond(exchange, 422, "{\"error\":\"RecordInvalid\",\"details\":{\"subject\":\"can't be blank\"}}");
            return;
        }
        Ticket t = new Ticket();
        t.id = tickets.size() + 1;
        t.subject = ticket.get("subject").getAsString();
        JsonObject comment = ticket.has("comment") ? ticket.getAsJsonObject("comment") : new JsonObject();
        t.body = comment.has("body") ? comment.get("body").getAsString() : "";
        if (ticket.has("requester") && ticket.getAsJsonObject("requester").has("email")) {
            t.requesterEmail = ticket.getAsJsonObject("requester").get("email").getAsString();
        }
        if (comment.has("uploads")) {
            for (JsonElement token : comment.getAsJsonArray("uploads")) {
                String name = uploadNames.get(token.getAsString());
                if (name != null) {
                    t.attachments.put(name, uploads.get(token.getAsString()));
                }
            }
        }
        tickets.add(t);
        JsonObject created = new JsonObject();
        created.addProperty("id", t.id);
        created.addProperty("subject", t.subject);
        JsonObject reply = new JsonObject();
        reply.add("ticket", created);
        respond(exchange, 201, reply.toString());
    }

    /** What it holds, as "==" lines: each ticket with its files and text. */
    public synchronized String describe() {
        StringBuilder out = new StringBuilder("== helpdesk " + (answering ? "on" : "off") + ", " + tickets.size() + " ticket(s)\n");
        for (Ticket ticket : tickets) {
            out.append("== ticket ").append(ticket.id).append(" \"").append(ticket.subject).append("\" from ")
                    .append(ticket.requesterEmail).append(", files ").append(ticket.attachments.keySet()).append("\n");
            for (String line : ticket.body.split("\n")) {
                out.append("==   ").append(line).append("\n");
            }
        }
        return out.toString();
    }
}
