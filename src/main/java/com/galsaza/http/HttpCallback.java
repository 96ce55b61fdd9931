package com.galsaza.http;

/**
 * The answer of a HttpClient2 request, on the main thread: the response body as text, or the
 * error (a failed connection, or a status other than 2xx).
 */
public class HttpCallback {

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error) {
    }
}
