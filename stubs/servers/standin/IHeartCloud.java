// iHeartRadio replacement (test support): the radio service's web API on 127.0.0.1, working from its own live stations (id, name, genre, stream) and the accounts it created: genres, live stations, client registration, accounts and the speaker's log-in, and per profile favourites, listening history, the explicit-content preference and skip counts.
package standin;

import standin.AccountCloud.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the radio service's genre, station, account and profile calls from in-memory stations
 * and profiles. Each request's form comes from the POST body or the query string, and dispatch
 * runs under the object's lock. Register, create-user and log-in need no session, and log-in and
 * create-user each add a new session id to the profile. Any other call must carry the X-User-ID
 * and X-Session-ID of a profile that has that session; the profile and history calls must also
 * name that profile in their path. Sessions never expire, and each getStreamUrl call counts down
 * both the day's and the station's skips, stopping at zero.
 */
public class IHeartCloud {

    /** The system property the app's IHeartRadioApi (and the speaker stand-ins) read the service's base URL from. */
    public static final String URL_PROPERTY = "cavalier.iheart.url";

    /** Skips a profile has a day, and on one station. */
    static final int DAY_SKIPS = 12;
    static final int STATION_SKIPS = 6;

    private final Map<String, String[]> stations = new LinkedHashMap<String, String[]>();
    private final List<Profile> profiles = new ArrayList<Profile>();
    private final List<String> clients = new ArrayList<String>();
    private HttpServer server;
    private String base;

    private static class Profile {
        String email;
        String password;
        String profileId;
        final Set<String> sessions = new LinkedHashSet<String>();
        String explicit = "0";
        /** {type, id} of each favourite, in the order added. */
        final List<String[]> favorites = new ArrayList<String[]>();
        /** Station ids played, newest first, each once. */
        final List<String> history = new ArrayList<String>();
        int daySkips = DAY_SKIPS;
        final Map<String, Integer> stationSkips = new HashMap<String, Integer>();
    }

    /**
     * Starts the service with these live stations ({id, name, genre} each) on an ephemeral port
     * of 127.0.0.1 and points cavalier.iheart.url at it.
     */
    public static IHeartCloud start(String[]... liveStations) throws IOException {
        final IHeartCloud cloud = new IHeartCloud();
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        cloud.server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.handle(exchange);
            }
        });
        cloud.server.start();
        cloud.base = "http://127.0.0.1:" + cloud.server.getAddress().getPort();
        for (String[] station : liveStations) {
            cloud.stations.put(station[0], new String[]{station[0], station[1], station[2], cloud.base + "/stream/" + station[0]});
        }
        System.setProperty(URL_PROPERTY, cloud.base);
        return cloud;
    }

    /** Three live stations: "Loop FM" (rock), "Standin Jazz" and "Night Talk". */
    public static IHeartCloud startDefault() throws IOException {
        return start(new String[]{"1201", "Loop FM", "Rock"}, new String[]{"1202", "Standin Jazz", "Jazz"},
                new String[]{"1203", "Night Talk", "Talk"});
    }

    /** Creates an account as the sign-up page would; false when the e-mail is taken. */
    public synchronized boolean createAccount(String email, String password) {
        return create(email, password) != null;
    }

    /** Adds a live station to the account's favourites, as the app's favourite button would. */
    public synchronized void addFavorite(String email, String stationId) {
        find(email).favorites.add(new String[]{"LR", stationId});
    }

    /** The account's speaker played this live station, as the speaker would tell the service. */
    public synchronized void addHistory(String email, String stationId) {
        find(email).history.add(0, stationId);
    }

    /** The account's favourites as "type:id", in order. */
    public synchronized List<String> favorites(String email) {
        List<String> list = new ArrayList<String>();
        for (String[] favorite : find(email).favorites) {
            list.add(favorite[0] + ":" + favorite[1]);
        }
        return list;
    }

    /** The station ids the account's speakers played, newest first. */
    public synchronized List<String> history(String email) {
        return new ArrayList<String>(find(email).history);
    }

    /** The account's explicit-content preference, "1" allowed or "0". */
    public synchronized String explicit(String email) {
        return find(email).explicit;
    }

    /** The client ids handed out by registerClient. */
    public synchronized List<String> clients() {
        return new ArrayList<String>(clients);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange.getRequestMethod().equals("POST")
                ? readAll(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        String[] parts = path.split("/");
        Reply reply;
        synchronized (this) {
            if (!post && path.equals("/api/v2/content/liveStationGenres")) {
                reply = liveGenres();
            } else if (!post && (path.equals("/api/v2/content/customGenres") || path.equals("/api/v2/content/podcastGenres"))) {
                // only live radio here: no custom or podcast genres
                reply = list("genres", new JsonArray());
            } else if (!post && path.startsWith("/api/v2/content/liveStations/") && parts.length == 6) {
                reply = liveStation(parts[5]);
            } else if (post && path.equals("/api/v1/account/registerClient")) {
                String clientId = AccountCloud.randomHex(8);
                clients.add(clientId);
                reply = new Reply(200, field("clientId", clientId));
            } else if (post && path.equals("/api/v1/account/createUser")) {
                Profile profile = create(form.get("userName"), form.get("password"));
                reply = profile == null ? error(400, "This email address is already taken.") : new Reply(200, user(profile));
            } else if (post && path.equals("/api/v1/account/login")) {
                Profile profile = find(form.get("userName"));
                reply = profile == null || !profile.password.equals(form.get("password"))
                        ? error(401, "Wrong email or password.") : new Reply(200, user(profile));
            } else {
                reply = profileCall(exchange, post, parts, form);
            }
        }
        AccountCloud.send(exchange, reply);
    }

    /** Calls on behalf of a signed-in profile: X-User-ID and X-Session-ID must name it, or 401. */
    private Reply profileCall(HttpExchange exchange, boolean post, String[] parts, Map<String, String> form) {
        Profile profile = null;
        String userId = exchange.getRequestHeaders().getFirst("X-User-ID");
        for (Profile p : profiles) {
            if (p.profileId.equals(userId) && p.sessions.contains(exchange.getRequestHeaders().getFirst("X-Session-ID"))) {
                profile = p;
            }
        }
        String path = exchange.getRequestURI().getPath();
        boolean own = parts.length > 4 && parts[4].equals(userId);
        if (path.startsWith("/api/v1/radio/") && parts.length == 6 && parts[5].equals("getStreamUrl") && !post) {
            return profile == null ? error(401, "Not signed in.") : streamUrl(profile, parts[4]);
        }
        if (!path.startsWith("/api/v1/profile/") && !path.startsWith("/api/v1/history/")) {
            return error(404, "Not found.");
        }
        if (profile == null || !own) {
            return error(401, "Not signed in.");
        }
        String call = parts[3] + "/" + (parts.length > 5 ? parts[5] : "") + (parts.length > 6 ? "/" + parts[6] : "");
        if (call.equals("profile/favorites") && !post) {
            JsonArray array = new JsonArray();
            int offset = parse(form.get("offset"), 0);
            int limit = parse(form.get("limit"), 999);
            for (int i = offset; i < profile.favorites.size() && i < offset + limit; i++) {
                String[] station = stations.get(profile.favorites.get(i)[1]);
                JsonObject entry = field("id", profile.favorites.get(i)[1]);
                entry.addProperty("type", profile.favorites.get(i)[0]);
                entry.addProperty("name", station == null ? "" : station[1]);
                entry.addProperty("description", station == null ? "" : station[2]);
                array.add(entry);
            }
            return list("stations", array);
        }
        if ((call.equals("profile/favorites/add") || call.equals("profile/favorites/delete")) && post) {
            String id = form.get("id");
            String type = form.get("type");
            if (id == null || type == null || (type.equals("LR") && !stations.containsKey(id))) {
                return error(400, "Unknown station.");
            }
            for (int i = profile.favorites.size() - 1; i >= 0; i--) {
                if (profile.favorites.get(i)[0].equals(type) && profile.favorites.get(i)[1].equals(id)) {
                    profile.favorites.remove(i);
                }
            }
            if (call.endsWith("add")) {
                profile.favorites.add(new String[]{type, id});
            }
            return new Reply(200, new JsonObject());
        }
        if (call.equals("profile/preferences")) {
            if (post) {
                if (!"1".equals(form.get("explicit")) && !"0".equals(form.get("explicit"))) {
                    return error(400, "explicit is 1 or 0.");
                }
                profile.explicit = form.get("explicit");
            }
            return new Reply(200, field("explicit", profile.explicit));
        }
        if (call.equals("history/stations")) {
            if (post) {
                String id = form.get("id");
                if (id == null || !stations.containsKey(id)) {
                    return error(400, "Unknown station.");
                }
                profile.history.remove(id);
                profile.history.add(0, id);
                return new Reply(200, new JsonObject());
            }
            JsonArray array = new JsonArray();
            for (String id : profile.history) {
                JsonObject entry = field("id", id);
                entry.addProperty("type", "LIVE");
                entry.addProperty("liveId", id);
                entry.addProperty("name", stations.get(id)[1]);
                entry.addProperty("artistName", stations.get(id)[2]);
                array.add(entry);
            }
            return list("stations", array);
        }
        return error(404, "Not found.");
    }

    private Reply liveGenres() {
        Set<String> names = new LinkedHashSet<String>();
        for (String[] station : stations.values()) {
            names.add(station[2]);
        }
        JsonArray array = new JsonArray();
        for (String name : names) {
            JsonObject genre = field("id", name.toLowerCase(Locale.ROOT));
            genre.addProperty("name", name);
            array.add(genre);
        }
        return list("genres", array);
    }

    private Reply liveStation(String id) {
        String[] station = stations.get(id);
        if (station == null) {
            return error(404, "No such station.");
        }
        JsonObject hit = field("id", station[0]);
        hit.addProperty("name", station[1]);
        hit.addProperty("genre", station[2]);
        hit.addProperty("streamUrl", station[3]);
        JsonArray hits = new JsonArray();
        hits.add(hit);
        return list("hits", hits);
    }

    /** The next stream of a station: each call uses one of the day's and the station's skips. */
    private Reply streamUrl(Profile profile, String stationId) {
        String[] station = stations.get(stationId);
        if (station == null) {
            return error(404, "No such station.");
        }
        Integer left = profile.stationSkips.get(stationId);
        int stationLeft = Math.max(0, (left == null ? STATION_SKIPS : left) - 1);
        profile.stationSkips.put(stationId, stationLeft);
        profile.daySkips = Math.max(0, profile.daySkips - 1);
        JsonObject body = field("streamUrl", station[3]);
        body.addProperty("daySkipsRemaining", profile.daySkips);
        body.addProperty("stationSkipsRemaining", stationLeft);
        return new Reply(200, body);
    }

    /** A new profile, or null when the e-mail is blank or taken. */
    private Profile create(String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty() || find(email) != null) {
            return null;
        }
        Profile profile = new Profile();
        profile.email = email.trim();
        profile.password = password;
        profile.profileId = String.valueOf(100000 + profiles.size());
        profiles.add(profile);
        return profile;
    }

    private Profile find(String email) {
        for (Profile profile : profiles) {
            if (email != null && profile.email.equalsIgnoreCase(email.trim())) {
                return profile;
            }
        }
        return null;
    }

    /** The account with a new session. */
    private JsonObject user(Profile profile) {
        String session = AccountCloud.randomHex(16);
        profile.sessions.add(session);
        JsonObject user = field("userName", profile.email);
        user.addProperty("profileId", profile.profileId);
        user.addProperty("sessionId", session);
        user.addProperty("explicit", profile.explicit);
        return user;
    }

    private static JsonObject field(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static Reply list(String name, JsonArray array) {
        JsonObject object = new JsonObject();
        object.add(name, array);
        return new Reply(200, object);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, field("error", message));
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
