package com.galsaza.http;

import org.apache.http.Header;

/**
 * The answer of a HttpClient2 request, on the main thread: the response body as text, or the
 * error (a failed connection, or a status other than 2xx). The music-service client (com.b.a.a.a_2)
 * answers with the status, headers and body bytes instead; onResult/onError carry a result that
 * a caller hands on.
 */
public class HttpCallback {

    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
    }

    public void onResult(String result) {
    }

    public void onError(Throwable error) {
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }
}
