// Qobuz replacement (test support): the Qobuz web API the Qobuz pages call (api.json/0.2/...) on 127.0.0.1 with a free port, over the small catalogue in standin/qobuz-catalogue.json: sign-in, search, favourites, the users' playlists, purchases, genres, and each track's audio by quality (format_id).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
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
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class QobuzCloud {

    /** The system property the app's QobuzApi reads the service's base URL from. */
    public static final String URL_PROPERTY = "cavalier.qobuz.url";

    /** The quality the app keeps (1 MP3 320, 2 CD, 3 24/96, 4 24/192) as the service's format id. */
    private static final String[] FORMAT_IDS = {"6", "5", "6", "7", "27"};

    private final JsonObject catalogue;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private int nextPlaylist = 400;
    private HttpServer server;
    private String base;

    private QobuzCloud(JsonObject catalogue) {
        this.catalogue = catalogue;
        for (JsonElement user : catalogue.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("login").getAsString(), user.getAsJsonObject());
        }
        restore();
    }

    /** Back to the catalogue's playlists, with no favourites or subscriptions. */
    public synchronized void restore() {
        playlists.clear();
        for (JsonElement playlist : catalogue.getAsJsonArray("playlists")) {
            playlists.put(playlist.getAsJsonObject().get("id").getAsString(), playlist.getAsJsonObject().deepCopy());
        }
        favorites.clear();
        subscriptions.clear();
    }

    /** Starts the replacement with the catalogue on a free port of 127.0.0.1 and points cavalier.qobuz.url at it. */
    public static QobuzCloud start() throws IOException {
        InputStream in = QobuzCloud.class.getResourceAsStream("/standin/qobuz-catalogue.json");
        final QobuzCloud cloud = new QobuzCloud(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        cloud.server.createContext("/api.json/0.2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                cloud.handle(exchange);
            }
        });
        cloud.server.start();
        cloud.base = "http://127.0.0.1:" + cloud.server.getAddress().getPort() + "/api.json/0.2/";
        System.setProperty(URL_PROPERTY, cloud.base);
        return cloud;
    }

    /**
     * The tracks of a list the app handed a speaker (a search, a playlist or the purchases, as the
     * service answers that URL), each playing the track's audio in this quality.
     */
    public static List<Track> listTracks(String listUrl, String quality) {
        List<Track> out = new ArrayList<Track>();
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(listUrl).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) {
                return out;
            }
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject tracks = answer.getAsJsonObject("tracks");
            if (tracks == null) {
                return out;
            }
            String fileBase = listUrl.substring(0, listUrl.indexOf("/api.json/0.2/") + "/api.json/0.2/".length());
            String format = formatId(quality);
            for (JsonElement element : tracks.getAsJsonArray("items")) {
                JsonObject track = element.getAsJsonObject();
                // The audio URL is built here straight from the track id and format id under this
                // server's own file/ path, while the real service hands out a signed, time-limited
                // streaming URL only through track/getFileUrl.
                out.add(new Track(track.get("title").getAsString(), track.getAsJsonObject("performer").get("name").getAsString(),
                        track.getAsJsonObject("album").get("title").getAsString(), track.get("duration").getAsLong() * 1000,
                        fileBase + "file/" + track.get("id").getAsString() + "?format_id=" + format));
            }
        } catch (Exception e) {
            // an address that doesn't answer gives no tracks
        }
        return out;
    }

    private static String formatId(String quality) {
        try {
            return FORMAT_IDS[Integer.parseInt(quality.trim())];
        } catch (RuntimeException e) {
            return FORMAT_IDS[0];
        }
    }

    /** The playlists this user owns, by name. */
    public synchronized List<String> playlistNames(String login) {
        List<String> names = new ArrayList<String>();
        String id = users.get(login).get("id").getAsString();
        for (JsonObject playlist : playlists.values()) {
            if (playlist.get("owner").getAsString().equals(id)) names.add(playlist.get("name").getAsString());
        }
        return names;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api.json/0.2/".length());
        Map<String, String> q = query(exchange.getRequestURI());
        int status = 200;
        Object body;
        synchronized (this) {
            try {
                if (path.startsWith("file/")) {
                    audio(exchange, path.substring(5));
                    return;
                }
                if (path.equals("user/login")) {
                    body = login(q);
                } else {
                    // The token is looked up only in the user_auth_token query parameter, and no
                    // application id is checked; the real Qobuz API also takes the token in the
                    // X-User-Auth-Token header and rejects calls that lack an app_id.
                    String user = tokens.get(q.get("user_auth_token"));
                    if (user == null) {
                        throw new Refused(401, "User authentication is required");
                    }
                    body = signed(path, q, user);
                }
            } catch (Refused e) {
                status = e.status;
                JsonObject error = new JsonObject();
                error.addProperty("status", "error");
                error.addProperty("code", e.status);
                error.addProperty("message", e.getMessage());
                body = error;
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private JsonObject login(Map<String, String> q) throws Refused {
        JsonObject user = users.get(q.get("username"));
        if (user == null || !md5(user.get("password").getAsString()).equals(q.get("password"))) {
            throw new Refused(401, "Invalid username/email and password combination");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("login").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("user_auth_token", token);
        JsonObject about = new JsonObject();
        about.addProperty("id", user.get("id").getAsString());
        about.addProperty("login", user.get("login").getAsString());
        about.addProperty("display_name", user.get("display_name").getAsString());
        answer.add("user", about);
        return answer;
    }

    private Object signed(String path, Map<String, String> q, String login) throws Refused {
        String userId = users.get(login).get("id").getAsString();
        // the service answers at most a page of 500; standin.qobuz.pagesize makes that page smaller
        int limit = Math.min(number(q.get("limit"), 50), Integer.getInteger("standin.qobuz.pagesize", 500));
        int offset = number(q.get("offset"), 0);
        if (path.equals("catalog/search")) {
            String keyword = q.containsKey("query") ? q.get("query").toLowerCase(Locale.ROOT) : "";
            String type = q.get("type");
            JsonObject answer = new JsonObject();
            answer.addProperty("query", keyword);
            // Search is a plain lower-case substring test over names and titles, in catalogue
            // order, with no relevance ranking as the real service applies; a request with no
            // query matches every item here.
            if (type == null || type.equals("albums")) answer.add("albums", page(matchingAlbums(keyword), limit, offset));
            if (type == null || type.equals("tracks")) answer.add("tracks", page(matchingTracks(keyword), limit, offset));
            if (type == null || type.equals("artists")) answer.add("artists", page(matchingArtists(keyword), limit, offset));
            if (type == null || type.equals("playlists")) answer.add("playlists", page(matchingPlaylists(keyword, null), limit, offset));
            return answer;
        }
        if (path.equals("favorite/getUserFavorites")) {
            JsonArray tracks = new JsonArray();
            // Only track favourites are kept and answered here; the real service also stores
            // favourite albums and artists (album_ids, artist_ids) and returns them beside the
            // tracks.
            for (String id : set(favorites, login)) tracks.add(track(id));
            JsonObject answer = new JsonObject();
            answer.add("tracks", page(tracks, limit, offset));
            return answer;
        }
        if (path.equals("favorite/create") || path.equals("favorite/delete")) {
            for (String id : list(q.get("track_ids"))) {
                if (track(id) == null) throw new Refused(404, "No such track: " + id);
                if (path.endsWith("create")) set(favorites, login).add(id); else set(favorites, login).remove(id);
            }
            return ok();
        }
        if (path.equals("playlist/getUserPlaylists")) {
            JsonArray own = new JsonArray();
            for (JsonObject playlist : playlists.values()) {
                if (playlist.get("owner").getAsString().equals(userId) || set(subscriptions, login).contains(playlist.get("id").getAsString())) {
                    own.add(playlist(playlist, false));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("playlists", page(own, limit, offset));
            return answer;
        }
        if (path.equals("playlist/create")) {
            String name = q.get("name");
            if (name == null || name.trim().length() == 0) throw new Refused(400, "A playlist needs a name");
            JsonObject playlist = new JsonObject();
            playlist.addProperty("id", "p" + (++nextPlaylist));
            playlist.addProperty("name", name);
            playlist.addProperty("owner", userId);
            playlist.addProperty("description", q.containsKey("description") ? q.get("description") : "");
            playlist.addProperty("public", "1".equals(q.get("is_public")) || "true".equals(q.get("is_public")));
            playlist.addProperty("collaborative", "1".equals(q.get("is_collaborative")) || "true".equals(q.get("is_collaborative")));
            JsonArray tracks = new JsonArray();
            for (String id : list(q.get("track_ids"))) tracks.add(id);
            playlist.add("tracks", tracks);
            playlists.put(playlist.get("id").getAsString(), playlist);
            return playlist(playlist, false);
        }
        JsonObject playlist = playlists.get(q.get("playlist_id"));
        if (path.startsWith("playlist/") && playlist == null) {
            throw new Refused(404, "No such playlist");
        }
        boolean owner = playlist != null && playlist.get("owner").getAsString().equals(userId);
        if (path.equals("playlist/get")) {
            JsonObject answer = playlist(playlist, true);
            JsonObject tracks = answer.getAsJsonObject("tracks");
            answer.add("tracks", page(tracks.getAsJsonArray("items"), limit, offset));
            return answer;
        }
        if (path.equals("playlist/subscribe") || path.equals("playlist/unsubscribe")) {
            if (owner) throw new Refused(400, "One's own playlist");
            if (path.endsWith("/subscribe")) set(subscriptions, login).add(playlist.get("id").getAsString());
            else set(subscriptions, login).remove(playlist.get("id").getAsString());
            return ok();
        }
        if (path.startsWith("playlist/") && !owner) {
            throw new Refused(403, "Not your playlist");
        }
        if (path.equals("playlist/addTracks")) {
            for (String id : list(q.get("track_ids"))) {
                if (track(id) == null) throw new Refused(404, "No such track: " + id);
                playlist.getAsJsonArray("tracks").add(id);
            }
            return playlist(playlist, false);
        }
        if (path.equals("playlist/update")) {
            // The playlist's description is left as it was here, while the real playlist/update
            // also takes a new description.
            if (q.containsKey("name") && q.get("name").trim().length() > 0) playlist.addProperty("name", q.get("name"));
            if (q.containsKey("is_public")) playlist.addProperty("public", "1".equals(q.get("is_public")) || "true".equals(q.get("is_public")));
            if (q.containsKey("is_collaborative")) playlist.addProperty("collaborative", "1".equals(q.get("is_collaborative")) || "true".equals(q.get("is_collaborative")));
            return playlist(playlist, false);
        }
        if (path.equals("playlist/delete")) {
            playlists.remove(playlist.get("id").getAsString());
            return ok();
        }
        if (path.equals("purchase/getUserPurchases")) {
            JsonObject bought = catalogue.getAsJsonObject("purchases").getAsJsonObject(userId);
            JsonArray albums = new JsonArray();
            JsonArray tracks = new JsonArray();
            if (bought != null) {
                for (JsonElement id : bought.getAsJsonArray("albums")) albums.add(album(id.getAsString()));
                for (JsonElement id : bought.getAsJsonArray("tracks")) tracks.add(track(id.getAsString()));
            }
            JsonObject answer = new JsonObject();
            answer.add("albums", page(albums, limit, offset));
            answer.add("tracks", page(tracks, limit, offset));
            return answer;
        }
        if (path.equals("genre/list")) {
            JsonObject answer = new JsonObject();
            answer.add("genres", page(catalogue.getAsJsonArray("genres"), limit, offset));
            return answer;
        }
        throw new Refused(404, "No such method: " + path);
    }

    /** The track's audio in the asked quality: a little silence, as a speaker reads it. */
    private void audio(HttpExchange exchange, String id) throws IOException {
        int status = track(id) == null ? 404 : 200;
        // Any known track answers 4096 zero bytes whatever format_id was asked, so the bytes match
        // no real MP3 or FLAC stream the service would send for that quality.
        byte[] bytes = new byte[status == 200 ? 4096 : 0];
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(status, status == 200 ? bytes.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonArray matchingAlbums(String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement album : catalogue.getAsJsonArray("albums")) {
            JsonObject full = album(album.getAsJsonObject().get("id").getAsString());
            if (has(full.get("title"), keyword) || has(full.getAsJsonObject("artist").get("name"), keyword)) out.add(full);
        }
        return out;
    }

    private JsonArray matchingTracks(String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement track : catalogue.getAsJsonArray("tracks")) {
            JsonObject full = track(track.getAsJsonObject().get("id").getAsString());
            if (has(full.get("title"), keyword) || has(full.getAsJsonObject("performer").get("name"), keyword)
                    || has(full.getAsJsonObject("album").get("title"), keyword)) out.add(full);
        }
        return out;
    }

    private JsonArray matchingArtists(String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement artist : catalogue.getAsJsonArray("artists")) {
            if (has(artist.getAsJsonObject().get("name"), keyword)) out.add(artist(artist.getAsJsonObject().get("id").getAsString()));
        }
        return out;
    }

    private JsonArray matchingPlaylists(String keyword, String owner) {
        JsonArray out = new JsonArray();
        for (JsonObject playlist : playlists.values()) {
            if ((playlist.get("public").getAsBoolean() && has(playlist.get("name"), keyword))) out.add(playlist(playlist, false));
        }
        return out;
    }

    private static boolean has(JsonElement text, String keyword) {
        return text.getAsString().toLowerCase(Locale.ROOT).contains(keyword);
    }

    private JsonObject find(String section, String id) {
        for (JsonElement item : catalogue.getAsJsonArray(section)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    private JsonObject artist(String id) {
        JsonObject artist = find("artists", id).deepCopy();
        int albums = 0;
        for (JsonElement album : catalogue.getAsJsonArray("albums")) {
            if (album.getAsJsonObject().get("artist").getAsString().equals(id)) albums++;
        }
        artist.addProperty("albums_count", albums);
        // The image is one URL string on this server; the real service gives an image object with
        // URLs for several sizes, so code that reads those sizes finds none here.
        artist.addProperty("image", base + "image/artist/" + id);
        return artist;
    }

    private JsonObject album(String id) {
        JsonObject source = find("albums", id);
        JsonObject album = new JsonObject();
        album.addProperty("id", id);
        album.addProperty("title", source.get("title").getAsString());
        album.addProperty("hires", source.get("hires").getAsBoolean());
        album.addProperty("released_at", source.get("released").getAsString());
        // As for artists, a single URL string stands where the real album answer carries an image
        // object with small, thumbnail and large URLs.
        album.addProperty("image", base + "image/album/" + id);
        JsonObject artist = new JsonObject();
        artist.addProperty("id", source.get("artist").getAsString());
        artist.addProperty("name", find("artists", source.get("artist").getAsString()).get("name").getAsString());
        album.add("artist", artist);
        album.add("genre", find("genres", source.get("genre").getAsString()).deepCopy());
        int tracks = 0;
        for (JsonElement track : catalogue.getAsJsonArray("tracks")) {
            if (track.getAsJsonObject().get("album").getAsString().equals(id)) tracks++;
        }
        album.addProperty("tracks_count", tracks);
        return album;
    }

    private JsonObject track(String id) {
        JsonObject source = find("tracks", id);
        if (source == null) return null;
        JsonObject album = album(source.get("album").getAsString());
        JsonObject track = new JsonObject();
        track.addProperty("id", id);
        track.addProperty("title", source.get("title").getAsString());
        track.addProperty("duration", source.get("duration").getAsInt());
        track.addProperty("hires", album.get("hires").getAsBoolean());
        track.addProperty("streamable", true);
        track.add("performer", album.get("artist").deepCopy());
        track.add("album", album);
        return track;
    }

    private JsonObject playlist(JsonObject playlist, boolean withTracks) {
        JsonObject out = new JsonObject();
        out.addProperty("id", playlist.get("id").getAsString());
        out.addProperty("name", playlist.get("name").getAsString());
        out.addProperty("description", playlist.get("description").getAsString());
        out.addProperty("is_public", playlist.get("public").getAsBoolean());
        out.addProperty("is_collaborative", playlist.has("collaborative") && playlist.get("collaborative").getAsBoolean());
        JsonObject owner = new JsonObject();
        for (JsonObject user : users.values()) {
            if (user.get("id").getAsString().equals(playlist.get("owner").getAsString())) {
                owner.addProperty("id", user.get("id").getAsString());
                owner.addProperty("name", user.get("login").getAsString());
            }
        }
        out.add("owner", owner);
        JsonArray tracks = new JsonArray();
        JsonArray images = new JsonArray();
        long duration = 0;
        for (JsonElement id : playlist.getAsJsonArray("tracks")) {
            JsonObject track = track(id.getAsString());
            duration += track.get("duration").getAsLong();
            tracks.add(track);
            // the covers of its first four tracks' albums
            if (images.size() < 4) images.add(track.getAsJsonObject("album").get("image").getAsString());
        }
        out.add("images", images);
        out.addProperty("tracks_count", tracks.size());
        out.addProperty("duration", duration);
        if (withTracks) {
            JsonObject list = new JsonObject();
            list.add("items", tracks);
            out.add("tracks", list);
        }
        return out;
    }

    private static JsonObject page(JsonArray all, int limit, int offset) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("total", all.size());
        page.addProperty("limit", limit);
        page.addProperty("offset", offset);
        page.add("items", items);
        return page;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        return answer;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String login) {
        Set<String> set = sets.get(login);
        if (set == null) {
            set = new LinkedHashSet<String>();
            sets.put(login, set);
        }
        return set;
    }

    private static List<String> list(String ids) {
        List<String> out = new ArrayList<String>();
        if (ids == null) return out;
        for (String id : ids.split(",")) {
            if (id.trim().length() > 0) out.add(id.trim());
        }
        return out;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = uri.getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }
}
