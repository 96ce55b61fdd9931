package com.galsaza.api.tidal;

import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.PlainHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests to the Tidal catalogue. Each carries the session token; the answer's body is handed on
 * as text, a failed request (or one without a session) as the error.
 */
public class TidalApi {

    private static final String BASE_URL = System.getProperty("cavalier.tidal.url", "https://api.tidal.com/v1/");

    public interface TidalCallback {
        void onSuccess(String resp);

        void onFailure(Throwable ce);
    }

    /** Reads path (under the catalogue's base URL), e.g. "artists/12/albums". */
    public static void get(String token, String path, TidalCallback callback) {
        if (token == null) {
            callback.onFailure(new IllegalStateException("not signed in to Tidal"));
            return;
        }
        PlainHttpClient.getInstance().getWithHeadersAsync(headers(token), BASE_URL + path, wrap(callback));
    }

    /** Adds the item whose id is idValue, sent as form field idName, to the user's favourite contentType. */
    public static void addFavorite(String token, String contentType, String idName, String idValue, String userId,
                                   TidalCallback callback) {
        post(token, "users/" + userId + "/favorites/" + contentType, idName, idValue, callback);
    }

    /** Adds the track to the end of the playlist. */
    public static void addToPlaylist(String token, String playlistId, String trackId, TidalCallback callback) {
        post(token, "playlists/" + playlistId + "/items", "trackIds", trackId, callback);
    }

    private static void post(String token, String path, String name, String value, TidalCallback callback) {
        if (token == null) {
            callback.onFailure(new IllegalStateException("not signed in to Tidal"));
            return;
        }
        List<HttpClient2.HttpHeader> form = new ArrayList<HttpClient2.HttpHeader>();
        form.add(new HttpClient2.HttpHeader(name, value));
        PlainHttpClient.getInstance().postFormWithHeadersAsync(BASE_URL + path, wrap(callback), headers(token), form);
    }

    private static List<HttpClient2.HttpHeader> headers(String token) {
        List<HttpClient2.HttpHeader> headers = new ArrayList<HttpClient2.HttpHeader>();
        headers.add(new HttpClient2.HttpHeader("X-Tidal-SessionId", token));
        return headers;
    }

    private static HttpClient2.ResultCallback<HttpResponse2> wrap(final TidalCallback callback) {
        return new HttpClient2.ResultCallback<HttpResponse2>() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                callback.onSuccess(result == null ? "" : result.text);
            }

            @Override
            public void onError(Exception error) {
                callback.onFailure(error);
            }
        };
    }
}
