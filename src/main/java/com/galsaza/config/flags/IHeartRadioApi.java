/*
 * Reads and changes the speaker user's iHeartRadio data over HTTP. Each read first calls
 * answerFromCache, then finds the user in IHeartAccountStore and builds a URL. It then goes
 * through getList or get: a GET with the session headers whose JSON reply is turned into items or
 * a map. The results are kept in four static maps, guarded by the class lock, before the callback
 * runs. Registration, account creation, the explicit setting and favourite changes post forms
 * directly and keep nothing. The kept favourites are not touched when a favourite is added or
 * deleted, so a fresh read needs useCache false.
 */
package com.galsaza.config.flags;

import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.http.ResponseHandler;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.IHeartSkipLimit;
import com.galsaza.model.iheart.RegistrationResult;
import com.galsaza.model.iheart.station.ArtistItem;
import com.galsaza.model.iheart.station.LoginItem;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.PlainHttpClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The iHeartRadio web API, on behalf of the user signed in on a speaker (IHeartAccountStore):
 * favourites and recently played stations, live station details, genres, skip limits and this
 * app's client registration. Favourites and live stations are kept, so screens can show them at
 * once and refresh afterwards.
 */
public class IHeartRadioApi {

    /** The service's address, the setting cavalier.iheart.url. */
    public static final String BASE_URL = System.getProperty("cavalier.iheart.url", "https://api2.iheart.com");

    /**
     * fromCache is true only when answerFromCache served the list without a network read;
     * otherwise the list was just read and stored.
     */
    public interface ListCallback<T> {
        void onResult(List<T> result, boolean fromCache);

        void onError(Throwable t);
    }

    /**
     * The id is handed back with the result or error, so a single callback can serve lookups of
     * several stations.
     */
    public interface StringResultCallback<T> {
        void onResult(String id, T result, boolean fromCache);

        void onError(Throwable t, String id);
    }

    /**
     * The result's type depends on the call: IHeartSkipLimit from getStreamUrl, ExplicitSetting
     * from createUser, the String "1" or "0" from setExplicitContent.
     */
    public interface ObjectCallback {
        void onSuccess(Object result);

        void onError(Throwable t);
    }

    public interface RegisterCallback {
        void onRegistered(RegistrationResult result);

        void onError(Throwable t);
    }

    /**
     * Keyed by speaker uuid. All four maps are read and written under the IHeartRadioApi class
     * lock, which the static synchronized getters below also take.
     */
    private static final Map<String, List<LoginItem>> favorites = new HashMap<String, List<LoginItem>>();

    /**
     * Keyed by speaker uuid, filled only by getRecentStations.
     */
    private static final Map<String, List<ArtistItem>> recents = new HashMap<String, List<ArtistItem>>();

    /**
     * Keyed by station id; each value holds every top-level field of the reply's first hit, all as
     * strings.
     */
    private static final Map<String, Map<String, String>> liveStations = new HashMap<String, Map<String, String>>();

    /**
     * Keyed by the request path, so live, custom and podcast genres are kept apart.
     */
    private static final Map<String, List<Map<String, String>>> genres = new HashMap<String, List<Map<String, String>>>();

    /** The favourites last read for this speaker's user, or null. */
    public static synchronized List<LoginItem> getCachedFavoriteStations(String uuid) {
        return favorites.get(uuid);
    }

    /** The name of a live station already read, or null. */
    public static synchronized String getCachedLiveStationName(String id) {
        Map<String, String> station = liveStations.get(id);
        // "name" is present only when the station's reply carried that field.
        return station == null ? null : station.get("name");
    }

    /**
     * useCache answers from the kept list when there is one (fromCache true); otherwise the list
     * is read and kept.
     */
    public static void getFavoriteStations(final String uuid, int limit, int offset, boolean useCache,
                                           final ListCallback<LoginItem> callback) {
        // With a kept list no request is made, and the list may be stale; callers refresh by
        // asking again with useCache false.
        if (answerFromCache(favorites, uuid, useCache, callback))
            return;
        // The user is looked up for this speaker's uuid; the URL needs that user's profileId.
        final ExplicitSetting user = IHeartAccountStore.getInstance().find(uuid);
        if (user == null) {
            callback.onError(new Exception("no iHeartRadio user on this speaker"));
            return;
        }
        // limit and offset go into the query as given, e.g. limit 20, offset 40 gives
        // ".../favorites?limit=20&offset=40".
        String url = BASE_URL + "/api/v1/profile/" + user.profileId + "/favorites?limit=" + limit + "&offset=" + offset;
        // The kept list under uuid is replaced by whatever page this call reads, whatever the
        // offset.
        getList(url, user, "stations", favorites, uuid, new ItemReader<LoginItem>() {
            @Override
            public LoginItem read(JSONObject o) {
                LoginItem item = new LoginItem();
                // Missing fields become empty strings, so items never hold null in these fields.
                item.id = o.optString("id", "");
                item.type = o.optString("type", "");
                item.name = o.optString("name", "");
                // The reply's description is stored as altName.
                item.altName = o.optString("description", "");
                return item;
            }
        }, callback);
    }

    /** The stations the speaker's user played last; useCache as for favourites. */
    public static void getRecentStations(final String uuid, boolean useCache, final ListCallback<ArtistItem> callback) {
        if (answerFromCache(recents, uuid, useCache, callback))
            return;
        final ExplicitSetting user = IHeartAccountStore.getInstance().find(uuid);
        if (user == null) {
            callback.onError(new Exception("no iHeartRadio user on this speaker"));
            return;
        }
        // The history path takes the profileId; the session headers come from user through get.
        String url = BASE_URL + "/api/v1/history/" + user.profileId + "/stations";
        getList(url, user, "stations", recents, uuid, new ItemReader<ArtistItem>() {
            @Override
            public ArtistItem read(JSONObject o) {
                ArtistItem item = new ArtistItem();
                item.id = o.optString("id", "");
                item.type = o.optString("type", "");
                // liveId is kept alongside id, so the item can point at a live station.
                item.liveId = o.optString("liveId", "");
                item.name = o.optString("name", "");
                item.artistName = o.optString("artistName", "");
                return item;
            }
        }, callback);
    }

    /** A live station's details (at least "name"); useCache answers from the kept ones. */
    public static void getLiveStation(final String id, boolean useCache, final StringResultCallback<Map<String, String>> callback) {
        Map<String, String> cached;
        // The lock is held only for the lookup and is released before any callback runs.
        synchronized (IHeartRadioApi.class) {
            cached = liveStations.get(id);
        }
        // With useCache false the station is always fetched again, even when one is kept.
        if (useCache && cached != null) {
            callback.onResult(id, cached, true);
            return;
        }
        get(BASE_URL + "/api/v2/content/liveStations/" + id, null, new JsonCallback() {
            @Override
            void onJson(JSONObject obj) throws Exception {
                // Only the first hit is used. An empty or missing "hits" array throws, and get
                // turns that into onFailure, so nothing is kept. The request is sent with a null
                // user, so without session headers.
                JSONObject hit = obj.getJSONArray("hits").getJSONObject(0);
                Map<String, String> station = new HashMap<String, String>();
                // names() is null for an empty object; the loop guard then leaves the map empty.
                JSONArray names = hit.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String key = names.getString(i);
                    station.put(key, hit.optString(key, ""));
                }
                synchronized (IHeartRadioApi.class) {
                    // Replaces any earlier entry for this id; getCachedLiveStationName reads this
                    // map.
                    liveStations.put(id, station);
                }
                callback.onResult(id, station, false);
            }

            @Override
            void onFailure(Throwable t) {
                callback.onError(t, id);
            }
        });
    }

    /**
     * The three genre lists differ only in path, which is also their cache key.
     */
    public static void getLiveRadioGenres(boolean useCache, ListCallback<Map<String, String>> callback) {
        getGenres("/api/v2/content/liveStationGenres", useCache, callback);
    }

    public static void getCustomRadioGenres(boolean useCache, ListCallback<Map<String, String>> callback) {
        getGenres("/api/v2/content/customGenres", useCache, callback);
    }

    public static void getPodcastGenres(boolean useCache, ListCallback<Map<String, String>> callback) {
        getGenres("/api/v2/content/podcastGenres", useCache, callback);
    }

    // Each genre is {"id", "name"}; the lists are kept by path. callback may be null (prefetch).
    private static void getGenres(final String path, boolean useCache, final ListCallback<Map<String, String>> callback) {
        // The path itself is the cache key.
        if (answerFromCache(genres, path, useCache, callback))
            return;
        // A null user means no session headers; the reply's array is "genres".
        getList(BASE_URL + path, null, "genres", genres, path, new ItemReader<Map<String, String>>() {
            @Override
            public Map<String, String> read(JSONObject o) {
                Map<String, String> genre = new HashMap<String, String>();
                genre.put("id", o.optString("id", ""));
                genre.put("name", o.optString("name", ""));
                return genre;
            }
        }, callback);
    }

    /** Makes one item of a listed reply's entry. */
    private interface ItemReader<T> {
        /**
         * Called once per array entry, in array order; the result is added to the list as is.
         */
        T read(JSONObject o);
    }

    /**
     * With useCache and a list kept under key, hands it to the callback (fromCache true) and
     * answers true; otherwise false. callback may be null.
     */
    private static <T> boolean answerFromCache(Map<String, List<T>> cache, String key, boolean useCache,
                                               ListCallback<T> callback) {
        List<T> cached;
        synchronized (IHeartRadioApi.class) {
            // Only the lookup runs under the lock; the callback below runs outside it.
            cached = cache.get(key);
        }
        // No kept list, or useCache false: the caller goes on to fetch.
        if (!useCache || cached == null)
            return false;
        // With a null callback and a kept list this still returns true, so a prefetch then makes
        // no request.
        if (callback != null)
            callback.onResult(cached, true);
        return true;
    }

    /**
     * Reads the array arrayName of the reply at url, each entry through reader, keeps the list
     * under key and hands it to the callback (fromCache false). callback may be null.
     */
    private static <T> void getList(String url, ExplicitSetting user, final String arrayName,
                                    final Map<String, List<T>> cache, final String key,
                                    final ItemReader<T> reader, final ListCallback<T> callback) {
        get(url, user, new JsonCallback() {
            @Override
            void onJson(JSONObject obj) throws Exception {
                // A reply without this array throws here; get reports it through onFailure and the
                // kept list stays as it was.
                JSONArray array = obj.getJSONArray(arrayName);
                List<T> list = new ArrayList<T>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(reader.read(array.getJSONObject(i)));
                }
                synchronized (IHeartRadioApi.class) {
                    // The new list replaces the one kept under key before the callback sees it.
                    cache.put(key, list);
                }
                if (callback != null)
                    callback.onResult(list, false);
            }

            @Override
            void onFailure(Throwable t) {
                if (callback != null)
                    callback.onError(t);
            }
        });
    }

    /**
     * Asks for the next stream of a custom station; the answer handed on is the skip allowance
     * (IHeartSkipLimit) that comes with it.
     */
    public static void getStreamUrl(String stationId, String itemId, String format, final ObjectCallback callback) {
        // Uses the store's current user, not one looked up by uuid.
        ExplicitSetting user = IHeartAccountStore.getInstance().getExplicitSetting();
        // For example, station 7, item 3, format "mp3" gives
        // ".../api/v1/radio/7/getStreamUrl?itemId=3&format=mp3".
        String url = BASE_URL + "/api/v1/radio/" + stationId + "/getStreamUrl?itemId=" + itemId + "&format=" + format;
        get(url, user, new JsonCallback() {
            @Override
            void onJson(JSONObject obj) throws Exception {
                IHeartSkipLimit limit = new IHeartSkipLimit();
                // Both counts must be in the reply; if either is missing, getInt throws and the
                // whole call fails through onFailure.
                limit.dailyLimit = obj.getInt("daySkipsRemaining");
                limit.stationLimit = obj.getInt("stationSkipsRemaining");
                callback.onSuccess(limit);
            }

            @Override
            void onFailure(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /** Registers this app install as an iHeartRadio client. */
    public static void registerRadioClient(final RegisterCallback callback) {
        // The HttpHeader list here carries form fields, not request headers.
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader("deviceType", "android"));
        // Posted without user headers, since no session exists yet.
        PlainHttpClient.getInstance().postFormAsync(BASE_URL + "/api/v1/account/registerClient", new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // The status code is not checked here; any reply whose body parses with a
                // "clientId" counts as registered, anything else goes to onError.
                try {
                    RegistrationResult result = new RegistrationResult();
                    result.clientId = new JSONObject(response.text).getString("clientId");
                    callback.onRegistered(result);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        }, form);
    }

    /** Creates an iHeartRadio account; the answer handed on is the new account's ExplicitSetting. */
    public static void createUser(String email, String password, final ObjectCallback callback) {
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader("userName", email));
        form.add(new HttpClient2.HttpHeader("password", password));
        PlainHttpClient.getInstance().postFormAsync(BASE_URL + "/api/v1/account/createUser", new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                try {
                    // A non-200 status is thrown and caught below, so it reaches onError like a
                    // parse failure.
                    if (response.statusCode != 200)
                        throw new Exception("HTTP " + response.statusCode);
                    JSONObject obj = new JSONObject(response.text);
                    ExplicitSetting user = new ExplicitSetting();
                    // userName may be absent, but profileId and sessionId are required; a missing
                    // one fails the call.
                    user.name = obj.optString("userName", "");
                    user.profileId = obj.getString("profileId");
                    user.sessionId = obj.getString("sessionId");
                    // The new ExplicitSetting is only handed to the callback; nothing here stores
                    // it in IHeartAccountStore.
                    callback.onSuccess(user);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        }, form);
    }

    /**
     * Sets whether the user's stations may play explicit content; on success the kept account's
     * value becomes "1" or "0" and the callback gets that value.
     */
    public static void setExplicitContent(final ExplicitSetting user, boolean allowed, final ObjectCallback callback) {
        // The form value is "1" for allowed and "0" otherwise.
        final String value = allowed ? "1" : "0";
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader("explicit", value));
        // Sent with this user's session headers to the profile's preferences path.
        PlainHttpClient.getInstance().postFormWithHeadersAsync(BASE_URL + "/api/v1/profile/" + user.profileId + "/preferences",
                new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        if (response.statusCode != 200) {
                            callback.onError(new Exception("HTTP " + response.statusCode));
                            return;
                        }
                        // user.value changes only after a 200, so a failed request leaves the held
                        // value as it was.
                        user.value = value;
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Exception error) {
                        callback.onError(error);
                    }
                }, userHeaders(user), form);
    }

    public static void addFavoriteLiveStation(String stationId, ResponseHandler handler) {
        // Live stations are always added with type "LR".
        changeFavorite("/favorites/add", "LR", stationId, handler);
    }

    /** type CR (custom) or CT (talk). */
    public static void addFavoriteStation(String type, String stationId, ResponseHandler handler) {
        changeFavorite("/favorites/add", type, stationId, handler);
    }

    public static void deleteFavoriteStation(String type, String stationId, ResponseHandler handler) {
        changeFavorite("/favorites/delete", type, stationId, handler);
    }

    /**
     * Shared by the three favourite changes; action is appended to the profile path, e.g.
     * ".../api/v1/profile/<profileId>/favorites/delete".
     */
    private static void changeFavorite(String action, String type, String stationId, final ResponseHandler handler) {
        // Uses the store's current user, not one found by uuid.
        ExplicitSetting user = IHeartAccountStore.getInstance().getExplicitSetting();
        if (user == null) {
            // Status 0, an empty header array and a null body mark a failure that happened before
            // any request.
            handler.onFailure(0, new Header[0], null, new Exception("no iHeartRadio user on this speaker"));
            return;
        }
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader("type", type));
        form.add(new HttpClient2.HttpHeader("id", stationId));
        PlainHttpClient.getInstance().postFormWithHeadersAsync(BASE_URL + "/api/v1/profile/" + user.profileId + action,
                new NoOpCallback() {
                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        // Only 200 counts as success; any other status is reported with the reply
                        // text as the exception message.
                        if (response.statusCode == 200)
                            handler.onSuccess(response.statusCode, new Header[0], response.body);
                        else
                            handler.onFailure(response.statusCode, new Header[0], response.body, new Exception(response.text));
                    }

                    @Override
                    public void onError(Exception error) {
                        // A transport error is reported with status 0, like the missing-user case.
                        handler.onFailure(0, new Header[0], null, error);
                    }
                }, userHeaders(user), form);
    }

    /**
     * onJson may throw; get sends any exception from it to onFailure, so subclasses parse with the
     * throwing getters.
     */
    private abstract static class JsonCallback {
        abstract void onJson(JSONObject obj) throws Exception;

        abstract void onFailure(Throwable t);
    }

    // GET with the user's session (when there is one); a non-200 answer or bad JSON is a failure
    private static void get(String url, ExplicitSetting user, final JsonCallback callback) {
        // Headers come first, then the URL; userHeaders(null) gives an empty list, so calls with a
        // null user go without session headers.
        PlainHttpClient.getInstance().getWithHeadersAsync(userHeaders(user), url, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                // Any status other than 200 fails before the body is parsed.
                if (response.statusCode != 200) {
                    callback.onFailure(new Exception("HTTP " + response.statusCode));
                    return;
                }
                try {
                    // An exception from onJson, including one thrown by the caller's own onResult,
                    // is reported through onFailure.
                    callback.onJson(new JSONObject(response.text));
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onError(Exception error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Returns an empty list for a null user, so the request is sent without a session.
     */
    private static List<HttpClient2.HttpHeader> userHeaders(ExplicitSetting user) {
        List<HttpClient2.HttpHeader> headers = new ArrayList<HttpClient2.HttpHeader>();
        if (user != null) {
            // Both headers come from the stored account: profileId as X-User-ID, sessionId as
            // X-Session-ID.
            headers.add(new HttpClient2.HttpHeader("X-User-ID", user.profileId));
            headers.add(new HttpClient2.HttpHeader("X-Session-ID", user.sessionId));
        }
        return headers;
    }
}
