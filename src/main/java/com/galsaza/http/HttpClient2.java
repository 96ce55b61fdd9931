/*
 * Runs GET requests in the background through OkHttp and posts each outcome to the main thread via
 * one shared Handler, so callbacks may touch views. request applies the 30-second default; get
 * derives a timed client from the shared one, builds the request and enqueues it. A malformed URL,
 * a transport error, a non-2xx status or an unreadable body all end in onFailure(Throwable); a 2xx
 * with a readable body reaches onSuccess(String).
 */
package com.galsaza.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests of the music catalogue clients (search, browse, singer pages); the body is
 * handed on as text.
 */
public class HttpClient2 {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static final OkHttpClient client = new OkHttpClient();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void request(String url, HttpCallback callback) {
        get(DEFAULT_TIMEOUT_SECONDS, url, callback);
    }

    /** timeoutSeconds bounds connecting and reading. */
    public static void get(int timeoutSeconds, String url, final HttpCallback callback) {
        // newBuilder shares the base client's connection pool and dispatcher, so a per-call
        // timeout needs no new pool.
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        Request request;
        // A malformed URL makes url() throw; it is reported through the main-thread failure path
        // instead of reaching the caller.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(callback, e);
            return;
        }
        timed.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A 404 arrives here as a response, not in onFailure, so it becomes
                    // IOException "HTTP 404".
                    if (!response.isSuccessful()) {
                        deliverFailure(callback, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String body;
                    try {
                        // Reads the whole body on this background thread; reading can still fail
                        // mid-stream.
                        body = response.body().string();
                    } catch (IOException e) {
                        deliverFailure(callback, e);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } finally {
                    // Runs on every path, including the early returns, so the connection is always
                    // released.
                    response.close();
                }
            }
        });
    }

    private static void deliverFailure(final HttpCallback callback, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }
}
