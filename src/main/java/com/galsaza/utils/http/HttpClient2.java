/*
 * Sends HTTP requests through OkHttp and delivers each outcome on the Android main thread. Every
 * public async method builds a Request with a matching build helper, enqueues it, turns the OkHttp
 * Response into an HttpResponse2 with parseResponse, and then posts onSuccess or onError through a
 * main-looper Handler. The static helpers choose among the plain, old-certificate and
 * new-certificate singleton clients and build device command URLs from a scheme string, with
 * AppConfig.forceHttps pushing every scheme to HTTPS. Subclasses share the Handler and may replace
 * the OkHttp client built here.
 */
package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import config.AppConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.galsaza.model.KeyValue;
import com.galsaza.model.DeviceItem;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient2 {
    /**
     * Built in the constructor; SslHttpClient assigns its own client after this one, so the retry
     * interceptor applies only to clients that keep this instance, such as PlainHttpClient.
     */
    protected OkHttpClient client;
    public final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type of the body built by buildUploadRequest.
     */
    private final MediaType octetMediaType = MediaType.parse("application/octet-stream");
    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread,
     * whichever OkHttp thread finished the call.
     */
    private Handler handler;

    /**
     * Read timeout 30 s, write 10 s, connect 15 s; RetryInterceptor(1) allows one extra attempt
     * after a non-2xx response.
     */
    protected HttpClient2() {
        this.client = (new OkHttpClient.Builder()).readTimeout((long)30, TimeUnit.SECONDS).writeTimeout((long)10, TimeUnit.SECONDS).connectTimeout((long)15, TimeUnit.SECONDS).addInterceptor(new RetryInterceptor(1)).build();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void getAsync(String url, ResultCallback callback) {
        this.enqueueGet(url, callback);
    }

    /**
     * Blocks until the response body is read and returns null when the call throws. Unlike the
     * async methods it applies no status check, so a 404 comes back as an HttpResponse2 with
     * statusCode 404.
     */
    public HttpResponse2 get(String url) {
        return this.executeGet(url);
    }

    private HttpResponse2 executeGet(String url) {
        // A null or malformed URL makes Request.Builder throw here, outside the try, so that
        // exception reaches the caller instead of becoming null.
        Request request = (new Request.Builder()).url(url).build();
        if (request == null) {
            return null;
        } else {
            Call call = this.client.newCall(request);

            try {
                // execute runs the interceptors too, so on a client with RetryInterceptor the
                // request may be sent twice before this returns.
                Response response = call.execute();
                return this.parseResponse(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Like getAsync, but each HttpHeader becomes an HTTP request header; the list comes before the
     * url here.
     */
    public void getWithHeadersAsync(List<HttpHeader> headers, String url, ResultCallback callback) {
        this.enqueueGetWithHeaders(headers, url, callback);
    }

    /**
     * The headers argument becomes form fields in the POST body, not HTTP headers; see
     * buildPostFormRequest.
     */
    public void postFormAsync(String url, ResultCallback callback, List<HttpHeader> headers) {
        this.enqueuePostForm(url, callback, headers);
    }

    /**
     * headers become HTTP request headers and formHeaders become url-encoded fields of a POST
     * body.
     */
    public void postFormWithHeadersAsync(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        this.enqueuePostFormWithHeaders(url, callback, headers, formHeaders);
    }

    /**
     * jsonText is posted as is, and the body sets no Content-Type; pass one in headers if the
     * server needs it.
     */
    public void postJsonAsync(String url, ResultCallback callback, List<HttpHeader> headers, String jsonText) {
        this.enqueuePostJson(url, callback, headers, jsonText);
    }

    /**
     * Sends the file with PUT, not POST, as an application/octet-stream body.
     */
    public void uploadFileAsync(String url, ResultCallback callback, List<HttpHeader> headers, File file) {
        this.enqueueUpload(url, callback, headers, file);
    }

    /**
     * Same as postFormWithHeadersAsync but with the PUT method.
     */
    public void putFormAsync(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        this.enqueuePutForm(url, callback, headers, formHeaders);
    }

    /**
     * Shape shared by every enqueue method: build the request, report through the callback if the
     * request or the Call is null, then enqueue it so OkHttp runs it on its own threads. Even the
     * early failures are posted, so the callback always runs on the main thread.
     */
    private void enqueueGetWithHeaders(List<HttpHeader> headers, String url, final ResultCallback callback) {
        Request request = this.buildGetRequest(url, headers);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation arrive as IOException and are
                // passed on unchanged.
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // parseResponse reads the whole body into memory and does not throw; it returns
                // null only for a null response.
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                // Success means 2xx, 304 or 400 (see isSuccessCode). Any other code is reported as
                // a generic Exception and the parsed response, body included, is dropped; a null
                // result falls to the else branch and is delivered as onSuccess(null).
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow as enqueueGetWithHeaders with no headers; an invalid URL throws from
     * Request.Builder on the caller's thread instead of reaching the callback.
     */
    private void enqueueGet(String url, final ResultCallback callback) {
        Request request = (new Request.Builder()).url(url).build();
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow, with the body built by buildPostFormRequest from the headers list.
     */
    private void enqueuePostForm(String url, final ResultCallback callback, List<HttpHeader> headers) {
        Request request = this.buildPostFormRequest(url, headers);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow, with HTTP headers and form fields kept apart by buildFormRequest.
     */
    private void enqueuePostFormWithHeaders(String url, final ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        Request request = this.buildFormRequest(url, headers, formHeaders);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow; the JSON string is sent as the POST body.
     */
    private void enqueuePostJson(String url, final ResultCallback callback, List<HttpHeader> headers, String jsonText) {
        Request request = this.buildJsonRequest(url, headers, jsonText);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow; the file is sent as a PUT body.
     */
    private void enqueueUpload(String url, final ResultCallback callback, List<HttpHeader> headers, File file) {
        Request request = this.buildUploadRequest(url, headers, file);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Same flow as enqueuePostFormWithHeaders, but the request uses PUT.
     */
    private void enqueuePutForm(String url, final ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        Request request = this.buildPutFormRequest(url, headers, formHeaders);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        Call call = this.client.newCall(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    /**
     * Posted even when callback is null; the check then runs on the main thread, and a missing
     * callback simply drops the outcome.
     */
    private void notifyFailure(final ResultCallback callback, final Exception error) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(error);
                }

            }
        });
    }

    /**
     * result is typed Object and handed to the raw ResultCallback, so callbacks must be declared
     * for HttpResponse2, as NoOpCallback is; one with another type argument fails with a
     * ClassCastException on the main thread when its bridge method casts result.
     */
    private void notifySuccess(final ResultCallback callback, final Object result) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }

            }
        });
    }

    /**
     * addHeader keeps duplicates, so two entries with the same name send that header twice, in
     * list order.
     */
    private Request buildGetRequest(String url, List<HttpHeader> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                HttpHeader header = (HttpHeader)iterator.next();
                builder.addHeader(header.name, header.value);
            }
        }

        return builder.url(url).build();
    }

    private Request buildPostFormRequest(String url, List<HttpHeader> headers) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (headers != null) {
            // Each pair is url-encoded into the body and pairs are joined with &, so
            // HttpHeader("k","v") and HttpHeader("x","y") give k=v&x=y; with a null or empty list
            // an empty form body is still posted.
            for(HttpHeader header2 : headers) {
                bodyBuilder.add(header2.name, header2.value);
            }
        }

        FormBody body = bodyBuilder.build();
        return (new Request.Builder()).url(url).post(body).build();
    }

    private Request buildFormRequest(String url, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for(HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (formHeaders != null) {
            for(HttpHeader header2 : formHeaders) {
                bodyBuilder.add(header2.name, header2.value);
            }
        }

        FormBody body = bodyBuilder.build();
        return builder.url(url).post(body).build();
    }

    private Request buildJsonRequest(String url, List<HttpHeader> headers, String jsonText) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                HttpHeader header = (HttpHeader)iterator.next();
                builder.addHeader(header.name, header.value);
            }
        }

        // A null MediaType means the body adds no Content-Type header, and the string is encoded
        // as UTF-8.
        RequestBody body = RequestBody.create((MediaType)null, jsonText);
        return builder.url(url).post(body).build();
    }

    private Request buildUploadRequest(String url, List<HttpHeader> headers, File file) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for(HttpHeader header3 : headers) {
                builder.addHeader(header3.name, header3.value);
            }
        }

        // The file is read when the body is written, so it must still exist when the queued call
        // runs.
        RequestBody body = RequestBody.create(this.octetMediaType, file);
        return builder.url(url).put(body).build();
    }

    private Request buildPutFormRequest(String url, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for(HttpHeader header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (formHeaders != null) {
            for(HttpHeader header2 : formHeaders) {
                bodyBuilder.add(header2.name, header2.value);
            }
        }

        FormBody body = bodyBuilder.build();
        return builder.url(url).put(body).build();
    }

    /**
     * Fills an HttpResponse2 in the order body, text, headers, status code. Because the return
     * sits in finally, any exception, checked or not, is discarded and the partly filled result is
     * returned. If reading the body fails, text holds the exception message and statusCode keeps
     * its default of 200, so callers see a success carrying the error text.
     */
    private HttpResponse2 parseResponse(Response response) {
        if (response == null) {
            return null;
        } else {
            HttpResponse2 result = new HttpResponse2();

            try {
                // bytes() loads the entire body and closes it, so the Response needs no further
                // cleanup.
                result.body = response.body().bytes();
                // new String(byte[]) decodes with the platform default charset (UTF-8 on Android),
                // not the charset named by the response.
                result.text = new String(result.body);
                // This field holds the response headers.
                result.handshake = response.headers();
                result.statusCode = response.code();
            } catch (IOException ex) {
                result.text = ex.getMessage();
                return result;
            } finally {
                return result;
            }
        }
    }

    /**
     * True for exactly "https" or "https/2.0", or for any value, null included, while
     * AppConfig.forceHttps is set; otherwise null and every other string count as plain HTTP.
     */
    private static boolean isHttpsScheme(String compareStr) {
        return isHttpsHost(compareStr) || isHttp2Scheme(compareStr);
    }

    /**
     * Matches only the exact lowercase "https"; with forceHttps set it is true for every input,
     * which also steers the client selectors to OldCertSslClient.
     */
    private static boolean isHttpsHost(String compareStr) {
        return "https".equals(compareStr) || AppConfig.forceHttps;
    }

    /**
     * Matches only the exact "https/2.0", and is likewise true for any input under forceHttps.
     */
    private static boolean isHttp2Scheme(String compareStr) {
        return "https/2.0".equals(compareStr) || AppConfig.forceHttps;
    }

    public static String getBaseUrl(DeviceItem deviceItem) {
        return isHttpsScheme(deviceItem.status.protocol) ? "https://" + deviceItem.ip + "/httpapi.asp?command=" : "http://" + deviceItem.ip + "/httpapi.asp?command=";
    }

    /**
     * Same as the DeviceItem form, with subtitle as the scheme and title as the host.
     */
    public static String getBaseUrl(KeyValue item) {
        return isHttpsScheme(item.subtitle) ? "https://" + item.title + "/httpapi.asp?command=" : "http://" + item.title + "/httpapi.asp?command=";
    }

    public static String getSlaveBaseUrl(KeyValue item, String masterIP) {
        return isHttpsScheme(item.subtitle) ? "https://" + masterIP + "/httpapi.asp?command=SlaveIP:" + item.title : "http://" + masterIP + "/httpapi.asp?command=SlaveIP:" + item.title;
    }

    /**
     * A null device or status falls back to the plain client. Trace: "https" gives
     * OldCertSslClient, "https/2.0" gives NewCertSslClient while forceHttps is off, and anything
     * else gives PlainHttpClient; with forceHttps on, every device with a status gets
     * OldCertSslClient.
     */
    public static HttpClient2 getClientForDevice(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return PlainHttpClient.getInstance();
        } else {
            return deviceItem.status == null ? PlainHttpClient.getInstance() : (HttpClient2)(isHttpsScheme(deviceItem.status.protocol) ? (isHttpsHost(deviceItem.status.protocol) ? OldCertSslClient.getInstance() : NewCertSslClient.getInstance()) : PlainHttpClient.getInstance());
        }
    }

    public static String getSchemePrefix(String scheme) {
        return isHttpsScheme(scheme) ? "https://" : "http://";
    }

    /**
     * Same selection as getClientForDevice from a bare scheme string; a null scheme gives
     * PlainHttpClient unless forceHttps is set.
     */
    public static HttpClient2 getClientForScheme(String scheme) {
        return (HttpClient2)(isHttpsScheme(scheme) ? (isHttpsHost(scheme) ? OldCertSslClient.getInstance() : NewCertSslClient.getInstance()) : PlainHttpClient.getInstance());
    }

    /**
     * Counts 2xx plus 304 and 400 as success: 204 and 400 reach onSuccess, 404 and 500 reach
     * onError. RetryInterceptor still retries 304 and 400, since OkHttp's isSuccessful covers 2xx
     * only.
     */
    private boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300 || statusCode == 400 || statusCode == 304;
    }

    /**
     * Generic only in its declaration: the enqueue methods call it raw with an HttpResponse2 or
     * null.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(Exception error);
    }

    /**
     * Name and value pair used as an HTTP header or as a form field, depending on the method it is
     * passed to; the fields are package-private, so only this package reads them.
     */
    public static class HttpHeader {
        String name;
        String value;

        public HttpHeader() {
        }

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
