// Stand-in for android-async-http's AsyncHttpClient under its obfuscated name: requests hand on to okhttp, and the answer (status, headers, body) comes back on the main thread.
package com.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.http.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Each request goes through a new OkHttpClient that uses the one timeout for both connecting and
 * reading, and carries every stored header. The outcome is posted to the main looper. A failure to
 * connect, or any status outside 2xx, goes to onFailure, and any other answer goes to onSuccess.
 */
public class a_2 {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int timeout = 10000;

    /** addHeader. */
    public void a(String name, String value) {
        headers.put(name, value);
    }

    /** setTimeout, in milliseconds. */
    public void c(int millis) {
        timeout = millis;
    }

    /** setMaxRetriesAndTimeout: no retries here; the timeout is set. */
    public void a(int retries, int millis) {
        // The retry count is ignored in this stub, unlike AsyncHttpClient, which retries a failed
        // request up to that count.
        timeout = millis;
    }

    /** setURLEncodingEnabled: the URL goes out as the caller built it either way. */
    public void a(boolean encode) {
    }

    /** get. */
    public void a(String url, HttpCallback handler) {
        send("GET", url, null, handler);
    }

    /** get with the parameters in the query. */
    public void a(String url, p params, HttpCallback handler) {
        send("GET", url + (url.contains("?") ? "&" : "?") + params.query(), null, handler);
    }

    /** post of the parameters as a form. */
    public void b(String url, p params, HttpCallback handler) {
        send("POST", url, params.form(), handler);
    }

    /** post of an entity of this content type. */
    public void b(Context context, String url, HttpEntity entity, String contentType, HttpCallback handler) {
        RequestBody body;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (entity != null) entity.writeTo(out);
            body = RequestBody.create(MediaType.parse(contentType), out.toByteArray());
        } catch (IOException e) {
            deliver(handler, 0, new Header[0], null, e);
            return;
        }
        send("POST", url, body, handler);
    }

    /** delete. */
    public void c(String url, HttpCallback handler) {
        send("DELETE", url, null, handler);
    }

    /** put of the parameters as a form. */
    public void c(String url, p params, HttpCallback handler) {
        send("PUT", url, params.form(), handler);
    }

    private void send(String method, String url, RequestBody body, final HttpCallback handler) {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, 0, new Header[0], null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body() == null ? null : response.body().bytes();
                List<Header> list = new ArrayList<Header>();
                for (String name : response.headers().names()) {
                    list.add(new BasicHeader(name, response.header(name)));
                }
                Throwable error = response.isSuccessful() ? null : new IOException(response.code() + " " + response.message());
                deliver(handler, response.code(), list.toArray(new Header[0]), bytes, error);
            }
        });
    }

    private static void deliver(final HttpCallback handler, final int status, final Header[] headers, final byte[] body, final Throwable error) {
        if (handler == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess(status, headers, body);
                } else {
                    handler.onFailure(status, headers, body, error);
                }
            }
        });
    }
}
