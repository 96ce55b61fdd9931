/*
 * Wraps the music service's JSON web API. Each public method builds a request path, URL-encoding
 * its arguments, and passes it to list or get together with a Reader that maps the JSON answer to
 * model items. get runs each request on a new thread, adds the app id and, for signed calls, the
 * token stored in QobuzStore. It then posts success or failure to the main thread through one
 * shared Handler. list adapts this to ApiCallback, while login calls get directly and unsigned.
 * All calls share the section mappers albums, tracks, artists, playlists and playlist.
 */
package com.galsaza.storage;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.alarm.AccountInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.event.EventType;
import com.galsaza.model.qobuz.event.LoginStatus;
import com.galsaza.model.qobuz.event.LoginStatusEvent;
import com.galsaza.model.qobuz.event.QobuzEventCenter;

import com.galsaza.model.alarm.QobuzPlaylist;
import com.galsaza.model.alarm.purchase.PurchaseResponse;
import com.galsaza.model.qobuz.genre.GenreDetail;
import com.galsaza.model.qobuz.search.AlbumItem;
import com.galsaza.model.qobuz.search.AlbumList;
import com.galsaza.model.qobuz.search.ArtistItem;
import com.galsaza.model.qobuz.search.ArtistList;
import com.galsaza.model.qobuz.search.PlaylistItem;
import com.galsaza.model.qobuz.search.PlaylistList;
import com.galsaza.model.qobuz.search.SearchResult;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.model.qobuz.search.TrackList;
import com.galsaza.utils.DateFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Qobuz web API on behalf of the account signed in on the current speaker (QobuzStore). Each
 * call runs on its own thread and answers on the main thread. A request the service refuses for
 * its token (401) tells the pages the account is signed out.
 */
public class QobuzApi {

    /** The service's address, the setting cavalier.qobuz.url. */
    public static final String BASE_URL = System.getProperty("cavalier.qobuz.url", "http://www.qobuz.com/api.json/0.2/");

    /** The app's id at the service, as the pages put it in the list URLs they hand the speaker. */
    public static final String APP_ID = "YOUR_QOBUZ_APP_ID";

    /**
     * Answer to login. Errors arrive without the HTTP status, unlike ApiCallback.
     */
    public interface LoginCallback {
        void onSuccess(AccountInfo account);

        void onError(Throwable error);
    }

    /**
     * Answer to every list-based call. statusCode is the HTTP code; it is 0 when no response
     * arrived, and 200 when a 200 answer could not be read.
     */
    public interface ApiCallback {
        void onSuccess(List<ListItem> items);

        void onFailure(Throwable error, int statusCode);
    }

    /**
     * Maps the parsed JSON answer to a result on the request thread. Any exception it throws
     * becomes onFailure with the response's status.
     */
    interface Reader<T> {
        T read(JSONObject json) throws Exception;
    }

    /**
     * Sink that get posts to on the main thread, with onSuccess or onFailure for the request.
     */
    interface Answer<T> {
        void onSuccess(T result);

        void onFailure(Throwable error, int statusCode);
    }

    /**
     * Bound to the main looper, so every callback here runs on the UI thread, whichever request
     * thread finished.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Signs in with the user's name and the password's digest (PasswordHasher). */
    public static void login(String source, String username, String passwordDigest, String extra, final LoginCallback callback) {
        get("user/login?username=" + encode(username) + "&password=" + encode(passwordDigest), false, new Reader<AccountInfo>() {
            @Override
            public AccountInfo read(JSONObject json) {
                AccountInfo account = new AccountInfo();
                // Missing fields give empty strings rather than failing, so a 200 answer without a
                // token still reports success with an empty authToken.
                account.authToken = json.optString("user_auth_token", "");
                JSONObject user = json.optJSONObject("user");
                // guid is set only when a user object is present; otherwise it keeps AccountInfo's
                // default.
                if (user != null) {
                    account.guid = user.optString("id", "");
                }
                return account;
            }
        }, new Answer<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo result) {
                callback.onSuccess(result);
            }

            // The status code is dropped. Because login is unsigned, a 401 here posts no
            // signed-out event.
            @Override
            public void onFailure(Throwable error, int statusCode) {
                callback.onError(error);
            }
        });
    }

    /** The catalogue's albums, tracks, artists and playlists for the keyword: one SearchResult. */
    public static void searchCatalog(int offset, int limit, String keyword, ApiCallback callback) {
        // Unlike search(), no type argument is sent, and the reader fills all four sections from
        // one answer.
        list("catalog/search?query=" + encode(keyword) + "&offset=" + offset + "&limit=" + limit, new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                SearchResult result = new SearchResult();
                result.albums = albums(json);
                result.tracks = tracks(json);
                result.artists = artists(json);
                result.playlists = playlists(json);
                // Each has-flag reflects only the items on this page. A section absent from the
                // answer gives an empty list and false.
                result.hasAlbums = !result.albums.items.isEmpty();
                result.hasTracks = !result.tracks.items.isEmpty();
                result.hasArtists = !result.artists.items.isEmpty();
                result.hasPlaylists = !result.playlists.items.isEmpty();
                // hasResults is false only when all four sections came back empty, as for a
                // keyword with no matches.
                result.hasResults = result.hasAlbums || result.hasTracks || result.hasArtists || result.hasPlaylists;
                // Wrapped in a one-item list to fit ApiCallback, so callers take element 0.
                return Collections.<ListItem>singletonList(result);
            }
        }, callback);
    }

    /** A page of the albums found: one AlbumList. */
    public static void searchAlbums(String keyword, int offset, int limit, ApiCallback callback) {
        // search() adds type=albums, so only the albums section is read. An absent section gives
        // an AlbumList with no items.
        list(search("albums", keyword, offset, limit), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return Collections.<ListItem>singletonList(albums(json));
            }
        }, callback);
    }

    /** A page of the artists found: one ArtistList. */
    public static void searchArtists(String keyword, int offset, int limit, ApiCallback callback) {
        // Same shape as searchAlbums with type=artists; only the artists section is mapped.
        list(search("artists", keyword, offset, limit), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return Collections.<ListItem>singletonList(artists(json));
            }
        }, callback);
    }

    /** A page of the playlists found: one PlaylistList. */
    public static void searchPlaylists(String keyword, int offset, int limit, ApiCallback callback) {
        // Same shape with type=playlists. Each entry goes through playlist() and is copied to a
        // PlaylistItem.
        list(search("playlists", keyword, offset, limit), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return Collections.<ListItem>singletonList(playlists(json));
            }
        }, callback);
    }

    /** A page of the tracks found: one TrackList. */
    public static void searchTracks(String keyword, int offset, int limit, ApiCallback callback) {
        // Same shape with type=tracks; only the tracks section is mapped.
        list(search("tracks", keyword, offset, limit), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return Collections.<ListItem>singletonList(tracks(json));
            }
        }, callback);
    }

    /** The user's favourites of this type ("tracks"): TrackItems. */
    public static void getFavorites(String type, ApiCallback callback) {
        // Only the tracks section is read, so items the answer carries under any other section are
        // ignored. The total is dropped.
        list("favorite/getUserFavorites?type=" + encode(type), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return new ArrayList<ListItem>(tracks(json).items);
            }
        }, callback);
    }

    /** Adds the items (type "track_ids", ids joined by commas) to the user's favourites. */
    public static void addFavorites(String type, String ids, ApiCallback callback) {
        // type goes into the query unencoded, as the parameter name, while ids are encoded, so
        // "1,2" is sent as 1%2C2. With no reader, success carries an empty list.
        list("favorite/create?" + type + "=" + encode(ids), null, callback);
    }

    public static void removeFavorites(String type, String ids, ApiCallback callback) {
        // Same encoding as addFavorites. Success carries an empty list.
        list("favorite/delete?" + type + "=" + encode(ids), null, callback);
    }

    /** The user's own and subscribed playlists: QobuzPlaylists. */
    public static void getUserPlaylists(boolean all, ApiCallback callback) {
        list("playlist/getUserPlaylists", new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) throws Exception {
                List<ListItem> out = new ArrayList<ListItem>();
                // getJSONObject and getJSONArray throw when playlists or items is missing. That
                // throw reaches the caller as onFailure with status 200.
                JSONArray items = json.getJSONObject("playlists").getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    out.add(playlist(items.getJSONObject(i)));
                }
                return out;
            }
        }, callback);
    }

    /** The playlist's tracks (extra "tracks"): TrackItems. */
    public static void getPlaylist(String extra, String playlistId, ApiCallback callback) {
        // extra is sent as given. Only the tracks section of the answer is kept, as a flat list
        // without its total.
        list("playlist/get?playlist_id=" + encode(playlistId) + "&extra=" + encode(extra), new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                return new ArrayList<ListItem>(tracks(json).items);
            }
        }, callback);
    }

    /** Creates a playlist (1 public/collaborative, 0 not) holding the tracks (ids joined by commas): one QobuzPlaylist. */
    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative, String trackIds, ApiCallback callback) {
        // isPublic and isCollaborative are sent as given, so callers pass 1 or 0. PLAYLIST reads
        // the answer as the created playlist.
        list("playlist/create?name=" + encode(name) + "&description=" + encode(description) + "&is_public=" + isPublic
                + "&is_collaborative=" + isCollaborative + "&track_ids=" + encode(trackIds), PLAYLIST, callback);
    }

    public static void addTracks(String playlistId, String trackIds, ApiCallback callback) {
        // PLAYLIST reads the answer as a top-level playlist object and returns it in a one-item
        // list.
        list("playlist/addTracks?playlist_id=" + encode(playlistId) + "&track_ids=" + encode(trackIds), PLAYLIST, callback);
    }

    /** Renames the playlist and sets its privacy: one QobuzPlaylist. */
    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, ApiCallback callback) {
        // The booleans become 1 or 0 here; for example, true and false give
        // is_public=1&is_collaborative=0.
        list("playlist/update?playlist_id=" + encode(playlistId) + "&name=" + encode(name) + "&is_public=" + (isPublic ? 1 : 0)
                + "&is_collaborative=" + (isCollaborative ? 1 : 0), PLAYLIST, callback);
    }

    public static void deletePlaylist(String playlistId, ApiCallback callback) {
        // With no reader, success carries an empty list. The body must still parse as a JSON
        // object, because get parses it before any reader runs.
        list("playlist/delete?playlist_id=" + encode(playlistId), null, callback);
    }

    public static void subscribePlaylist(String playlistId, ApiCallback callback) {
        // Same as deletePlaylist: a 200 answer with a JSON-object body gives an empty list.
        list("playlist/subscribe?playlist_id=" + encode(playlistId), null, callback);
    }

    public static void unsubscribePlaylist(String playlistId, ApiCallback callback) {
        // Same as subscribePlaylist, against the unsubscribe path.
        list("playlist/unsubscribe?playlist_id=" + encode(playlistId), null, callback);
    }

    /** The user's purchases: one PurchaseResponse (tracks in items, and albums). */
    public static void loadPurchases(ApiCallback callback) {
        list("purchase/getUserPurchases", new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) {
                PurchaseResponse response = new PurchaseResponse();
                // Tracks and albums are both read from the one answer. Their totals are dropped
                // and only the items are kept.
                response.items.addAll(tracks(json).items);
                response.albums.addAll(albums(json).items);
                return Collections.<ListItem>singletonList(response);
            }
        }, callback);
    }

    /** The service's genres, none checked: GenreDetails. */
    public static void getGenres(ApiCallback callback) {
        list("genre/list", new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) throws Exception {
                List<ListItem> out = new ArrayList<ListItem>();
                // Throws when genres or items is missing, which is reported as a failure with
                // status 200.
                JSONArray items = json.getJSONObject("genres").getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    GenreDetail genre = new GenreDetail();
                    // optString gives an empty string for a missing id or name.
                    genre.id = items.getJSONObject(i).optString("id");
                    genre.name = items.getJSONObject(i).optString("name");
                    out.add(genre);
                }
                return out;
            }
        }, callback);
    }

    /**
     * Shared by createPlaylistWithTracks, addTracks and updatePlaylist, whose answers are a single
     * playlist object at the top level of the JSON.
     */
    private static final Reader<List<ListItem>> PLAYLIST = new Reader<List<ListItem>>() {
        @Override
        public List<ListItem> read(JSONObject json) throws Exception {
            return Collections.<ListItem>singletonList(playlist(json));
        }
    };

    private static String search(String type, String keyword, int offset, int limit) {
        // For example, ("albums", "blue note", 20, 10) gives
        // catalog/search?query=blue+note&type=albums&offset=20&limit=10.
        return "catalog/search?query=" + encode(keyword) + "&type=" + type + "&offset=" + offset + "&limit=" + limit;
    }

    /** A signed request whose answer reader turns into the callback's list (none: an empty list). */
    private static void list(String path, final Reader<List<ListItem>> reader, final ApiCallback callback) {
        get(path, true, new Reader<List<ListItem>>() {
            @Override
            public List<ListItem> read(JSONObject json) throws Exception {
                // A null reader yields a new empty list instead of failing, for calls whose answer
                // the caller does not need.
                return reader == null ? new ArrayList<ListItem>() : reader.read(json);
            }
        }, new Answer<List<ListItem>>() {
            @Override
            public void onSuccess(List<ListItem> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error, int statusCode) {
                callback.onFailure(error, statusCode);
            }
        });
    }

    private static AlbumList albums(JSONObject json) {
        AlbumList list = new AlbumList();
        JSONObject section = json.optJSONObject("albums");
        if (section == null) return list;
        // total comes from the answer and is 0 when absent, as optInt gives 0.
        list.total = section.optInt("total");
        JSONArray items = section.optJSONArray("items");
        // The null check sits in the loop condition, so a section without an items array runs zero
        // times.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            AlbumItem album = new AlbumItem();
            album.albumIdText = o.optString("id");
            album.title = o.optString("title");
            album.album = album.title;
            album.artist = o.optJSONObject("artist").optString("name");
            album.artistId = o.optJSONObject("artist").optString("id");
            album.isHiRes = o.optBoolean("hires");
            // The release date is kept as the raw string from the answer, unformatted.
            album.info = o.optString("released_at");
            album.coverUrl = o.optString("image");
            list.items.add(album);
        }
        return list;
    }

    private static ArtistList artists(JSONObject json) {
        ArtistList list = new ArtistList();
        JSONObject section = json.optJSONObject("artists");
        if (section == null) return list;
        list.total = section.optInt("total");
        JSONArray items = section.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            ArtistItem artist = new ArtistItem();
            artist.artistId = o.optString("id");
            artist.title = o.optString("name");
            artist.artist = artist.title;
            // albums_count is stored as text, for example "0" when absent.
            artist.albumCount = String.valueOf(o.optInt("albums_count"));
            artist.coverUrl = o.optString("image");
            list.items.add(artist);
        }
        return list;
    }

    private static TrackList tracks(JSONObject json) {
        TrackList list = new TrackList();
        JSONObject section = json.optJSONObject("tracks");
        if (section == null) return list;
        list.total = section.optInt("total");
        JSONArray items = section.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            JSONObject album = o.optJSONObject("album");
            TrackItem track = new TrackItem();
            track.trackId = o.optString("id");
            track.title = o.optString("title");
            track.artist = o.optJSONObject("performer").optString("name");
            track.creator = track.artist;
            track.artistName = track.artist;
            track.artistId = o.optJSONObject("performer").optString("id");
            track.album = album.optString("title");
            track.albumIdText = album.optString("id");
            track.coverUrl = album.optString("image");
            // The numeric duration, 0 when absent, goes through DateFormatter.formatDuration to
            // become display text.
            track.duration = DateFormatter.formatDuration(o.optLong("duration"));
            track.isHiRes = o.optBoolean("hires");
            // streamable defaults to true, so a track is marked unavailable only when the answer
            // says false.
            track.isAvailable = o.optBoolean("streamable", true);
            // Only the album's genre is recorded, and only when present, so a track gets at most
            // one genre id here.
            JSONObject genre = album.optJSONObject("genre");
            if (genre != null) {
                track.genreIds.add(genre.optInt("id"));
            }
            list.items.add(track);
        }
        return list;
    }

    private static PlaylistList playlists(JSONObject json) {
        PlaylistList list = new PlaylistList();
        JSONObject section = json.optJSONObject("playlists");
        if (section == null) return list;
        list.total = section.optInt("total");
        JSONArray items = section.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            // Each entry is read as a QobuzPlaylist and then copied field by field to a
            // PlaylistItem. covers shares the same array reference.
            QobuzPlaylist playlist = playlist(items.optJSONObject(i));
            PlaylistItem item = new PlaylistItem();
            item.playlistId = playlist.id;
            item.title = playlist.name;
            item.owner = playlist.ownerName;
            item.description = playlist.description;
            item.trackCount = playlist.trackCount;
            item.covers = playlist.covers;
            item.isPublic = playlist.isPublic;
            item.isCollaborative = playlist.isCollaborative;
            list.items.add(item);
        }
        return list;
    }

    private static QobuzPlaylist playlist(JSONObject o) {
        QobuzPlaylist playlist = new QobuzPlaylist();
        playlist.id = o.optString("id");
        playlist.name = o.optString("name");
        playlist.title = playlist.name;
        playlist.description = o.optString("description");
        // The owner name is empty when the owner object is absent.
        playlist.ownerName = o.optJSONObject("owner") == null ? "" : o.optJSONObject("owner").optString("name");
        // Counts and duration are stored as decimal strings: tracks_count 12 gives "12", and an
        // absent field gives "0".
        playlist.trackCount = String.valueOf(o.optInt("tracks_count"));
        playlist.duration = String.valueOf(o.optLong("duration"));
        playlist.isPublic = o.optBoolean("is_public");
        playlist.isCollaborative = o.optBoolean("is_collaborative");
        JSONArray images = o.optJSONArray("images");
        // A missing images array gives an empty covers array, so the loop below never touches
        // images.
        playlist.covers = new String[images == null ? 0 : images.length()];
        for (int i = 0; i < playlist.covers.length; i++) {
            playlist.covers[i] = images.optString(i);
        }
        return playlist;
    }

    static String encode(String value) {
        try {
            // Encodes as UTF-8 and treats null as empty; spaces become +.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * GETs BASE_URL + path (with the app id, and the user's token when signed) and reads the JSON
     * answer on this thread; the answer goes to the main thread.
     */
    static <T> void get(final String path, final boolean signed, final Reader<T> reader, final Answer<T> answer) {
        // One new thread per request, with no limit on how many run at once and no ordering of
        // their answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before a status arrives, and that 0 is what
                // onFailure receives.
                int code = 0;
                try {
                    // app_id is joined with & or ?, depending on whether the path already has a
                    // query; genre/list becomes genre/list?app_id=….
                    String url = BASE_URL + path + (path.contains("?") ? "&" : "?") + "app_id=" + APP_ID;
                    if (signed) {
                        // The token is read at send time, so a sign-in or sign-out between calls
                        // takes effect on the next request. With no stored account the token is
                        // sent empty.
                        AccountInfo account = QobuzStore.getInstance().loadLogin();
                        url += "&user_auth_token=" + encode(account == null ? "" : account.authToken);
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try {
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(15000);
                        code = conn.getResponseCode();
                        // Statuses of 400 and up are read from the error stream, so their body can
                        // go into the exception message.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        byte[] buf = new byte[4096];
                        // Stops at end of stream (-1) and also on 0, and skips reading when the
                        // stream is null.
                        for (int n; in != null && (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                    } finally {
                        // disconnect runs even when reading fails. The code already read still
                        // reaches the catch.
                        conn.disconnect();
                    }
                    // Any status but 200, other 2xx codes included, is a failure with the body in
                    // the message.
                    if (code != 200) {
                        throw new Exception("Qobuz answered " + code + ": " + body.toString("UTF-8"));
                    }
                    // Parsing and the reader run here on the request thread. A non-JSON body or a
                    // reader exception lands in the catch with the current code.
                    final T result = reader.read(new JSONObject(body.toString("UTF-8")));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    // Copied to a final local so the posted Runnable can use it.
                    final int status = code;
                    // Only signed calls refused with 401 post the signed-out event. The event is
                    // posted before the failure is queued for the caller.
                    if (signed && status == 401) {
                        QobuzEventCenter.getInstance().post(new LoginStatusEvent(EventType.Type_Login_Status, new LoginStatus(false)));
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onFailure(e, status);
                        }
                    });
                }
            }
        }).start();
    }
}
