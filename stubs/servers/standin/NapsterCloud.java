// Napster (Rhapsody) replacement (test support): the music service's web API on 127.0.0.1 for both of its hosts (cavalier.napster.url, cavalier.rhapsody.url), working from its own catalogue tracks and one member's playlists: a playlist's tracks (playlists/{id}/tracks), the member's playlists (me/playlists), deleting one (DELETE me/playlists/{id}), writing and clearing its tracks (PUT/DELETE me/playlists/{id}/tracks), each track's stream; member calls need the member's token (Bearer or access_token), else 401.
package standin;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

public class NapsterCloud extends CloudHost {
    public static final String NAPSTER_PROPERTY = "cavalier.napster.url";
    public static final String RHAPSODY_PROPERTY = "cavalier.rhapsody.url";
    /** The member the speakers are signed in with, and the token the service gave it. */
    public static final String MEMBER = "member@example.com";
    public static final String TOKEN = "napster-token-1";
    private static NapsterCloud running;
    /** Track id to {id, name, artist, album, seconds}. */
    private final Map<String, String[]> tracks = new LinkedHashMap<String, String[]>();
    /** The member's playlists: id to {name, track ids...}. */
    private final Map<String, List<String>> playlists = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    public static synchronized NapsterCloud startDefault() throws IOException {
        NapsterCloud cloud = new NapsterCloud();
        cloud.addTrack("Tra.1", "Open Road", "The Standins", "Long Drive", 200);
        cloud.addTrack("Tra.2", "City Lights", "The Standins", "Long Drive", 180);
        cloud.addTrack("Tra.3", "Slow River", "Quiet Owls", "Night Drive", 240);
        cloud.addPlaylist("mp.1", "Road Trip", "Tra.1", "Tra.2", "Tra.3");
        cloud.addPlaylist("mp.2", "Empty Mix");
        cloud.bind(NAPSTER_PROPERTY);
        if (System.getProperty(RHAPSODY_PROPERTY) == null) System.setProperty(RHAPSODY_PROPERTY, cloud.baseUrl);
        running = cloud;
        return cloud;
    }

    public synchronized void addTrack(String id, String name, String artist, String album, int seconds) {
        tracks.put(id, new String[]{id, name, artist, album, String.valueOf(seconds)});
    }

    public synchronized void addPlaylist(String id, String name, String... trackIds) {
        names.put(id, name);
        playlists.put(id, new ArrayList<String>(java.util.Arrays.asList(trackIds)));
    }

    /** The member's playlists by name, each with its track ids. */
    public synchronized Map<String, List<String>> playlists() {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
        for (String id : playlists.keySet()) copy.put(names.get(id), new ArrayList<String>(playlists.get(id)));
        return copy;
    }

    /** What the speakers' GetUserInfo answers for Napster: the member signed in, with its token. */
    static String userInfo() {
        if (running == null) return "{\"msg\":\"not login\"}";
        // The token is a fixed constant that never changes, unlike a real Napster sign-in, whose
        // access tokens expire.
        return "{\"msg\":\"Auto_Define\",\"username\":\"" + MEMBER + "\",\"access_token\":\"" + TOKEN + "\",\"guid\":\"member-1\"}";
    }

    /** The tracks of a playlist URL (playlists/{id}/tracks) as a speaker reads them, or null for another URL. */
    static List<Track> listTracks(String url) {
        NapsterCloud cloud = running;
        String[] parts = URI.create(url).getPath().split("/");
        if (cloud == null || !url.startsWith(cloud.baseUrl) || parts.length != 4 || !parts[1].equals("playlists")) return null;
        synchronized (cloud) {
            List<Track> list = new ArrayList<Track>();
            for (String id : cloud.playlists.containsKey(parts[2]) ? cloud.playlists.get(parts[2]) : new ArrayList<String>()) {
                String[] track = cloud.tracks.get(id);
                list.add(new Track(track[1], track[2], track[3], Long.parseLong(track[4]) * 1000, cloud.baseUrl + "tracks/" + id + "/stream"));
            }
            return list;
        }
    }

    /** The catalogue id of a track stream URL of this service, or null. */
    static String trackId(String url) {
        NapsterCloud cloud = running;
        if (cloud == null || !url.startsWith(cloud.baseUrl + "tracks/") || !url.endsWith("/stream")) return null;
        return url.substring(cloud.baseUrl.length() + 7, url.length() - 7);
    }

    @Override
    void serve(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (method.equals("GET") && parts.length == 4 && parts[1].equals("playlists") && parts[3].equals("tracks")) {
            JsonArray list = new JsonArray();
            for (String id : playlists.containsKey(parts[2]) ? playlists.get(parts[2]) : new ArrayList<String>()) list.add(track(id));
            respond(exchange, 200, list.toString());
        } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("tracks") && parts[3].equals("stream") && tracks.containsKey(parts[2])) {
            // Every stream here is the same 4096 zero bytes whatever the track, not the track's
            // audio as the real service streams.
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().close();
        } else if (parts.length >= 3 && parts[1].equals("me")) {
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            if (!TOKEN.equals(query(exchange, "access_token")) && !("Bearer " + TOKEN).equals(bearer)) {
                respond(exchange, 401, "{\"code\":\"UnauthorizedError\",\"message\":\"Not signed in.\"}");
            } else if (method.equals("GET") && parts.length == 3 && parts[2].equals("playlists")) {
                JsonArray list = new JsonArray();
                for (String id : playlists.keySet()) {
                    JsonObject playlist = new JsonObject();
                    playlist.addProperty("id", id);
                    playlist.addProperty("name", names.get(id));
                    playlist.addProperty("trackCount", playlists.get(id).size());
                    list.add(playlist);
                }
                respond(exchange, 200, list.toString());
            } else if (parts.length >= 4 && parts[2].equals("playlists") && !playlists.containsKey(parts[3])) {
                respond(exchange, 404, "{\"code\":\"NotFoundError\",\"message\":\"No such playlist.\"}");
            } else if (method.equals("DELETE") && parts.length == 4 && parts[2].equals("playlists")) {
                playlists.remove(parts[3]);
                names.remove(parts[3]);
                respond(exchange, 200, "{}");
            } else if (method.equals("DELETE") && parts.length == 5 && parts[4].equals("tracks")) {
                playlists.get(parts[3]).clear();
                respond(exchange, 200, "{}");
            } else if (method.equals("PUT") && parts.length == 5 && parts[4].equals("tracks")) {
                List<String> ids = new ArrayList<String>();
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    String id = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                    if (!pair.startsWith("id=") || !tracks.containsKey(id)) {
                        respond(exchange, 400, "{\"code\":\"BadRequestError\",\"message\":\"Unknown track.\"}");
                        return;
                    }
                    ids.add(id);
                }
                playlists.put(parts[3], ids);
                respond(exchange, 200, "{}");
            } else {
                respond(exchange, 404, "{\"code\":\"NotFoundError\"}");
            }
        } else {
            respond(exchange, 404, "{\"code\":\"NotFoundError\"}");
        }
    }

    private JsonObject track(String id) {
        String[] track = tracks.get(id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", track[1]);
        json.addProperty("duration", Integer.parseInt(track[4]));
        JsonObject artist = new JsonObject();
        artist.addProperty("name", track[2]);
        json.add("artist", artist);
        JsonObject album = new JsonObject();
        album.addProperty("name", track[3]);
        json.add("album", album);
        return json;
    }
}
