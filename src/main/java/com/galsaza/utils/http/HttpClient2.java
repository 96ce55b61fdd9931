package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import config.AppConfig;

import c.aa;
import c.e;
import c.f;
import c.p;
import c.u;
import c.v;
import c.y;
import c.z;

import com.galsaza.model.KeyValue;
import com.galsaza.model.DeviceItem;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClient2 {
    protected v client;
    public final u jsonMediaType = u.a("application/json; charset=utf-8");
    private final u octetMediaType = u.a("application/octet-stream");
    private Handler handler;

    protected HttpClient2() {
        this.client = (new v.a_2()).b((long)30, TimeUnit.SECONDS).c((long)10, TimeUnit.SECONDS).a((long)15, TimeUnit.SECONDS).a(new RetryInterceptor(1)).a();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void getAsync(String url, ResultCallback callback) {
        this.enqueueGet(url, callback);
    }

    public HttpResponse2 get(String url) {
        return this.executeGet(url);
    }

    private HttpResponse2 executeGet(String url) {
        y request = (new y.a_2()).a(url).a();
        if (request == null) {
            return null;
        } else {
            e call = this.client.a(request);

            try {
                aa response = call.a();
                return this.parseResponse(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public void getWithHeadersAsync(List<HttpHeader> headers, String url, ResultCallback callback) {
        this.enqueueGetWithHeaders(headers, url, callback);
    }

    public void postFormAsync(String url, ResultCallback callback, List<HttpHeader> headers) {
        this.enqueuePostForm(url, callback, headers);
    }

    public void postFormWithHeadersAsync(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        this.enqueuePostFormWithHeaders(url, callback, headers, formHeaders);
    }

    public void postJsonAsync(String url, ResultCallback callback, List<HttpHeader> headers, String jsonText) {
        this.enqueuePostJson(url, callback, headers, jsonText);
    }

    public void uploadFileAsync(String url, ResultCallback callback, List<HttpHeader> headers, File file) {
        this.enqueueUpload(url, callback, headers, file);
    }

    public void putFormAsync(String url, ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        this.enqueuePutForm(url, callback, headers, formHeaders);
    }

    private void enqueueGetWithHeaders(List<HttpHeader> headers, String url, final ResultCallback callback) {
        y request = this.buildGetRequest(url, headers);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueueGet(String url, final ResultCallback callback) {
        y request = (new y.a_2()).a(url).a();
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueuePostForm(String url, final ResultCallback callback, List<HttpHeader> headers) {
        y request = this.buildPostFormRequest(url, headers);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueuePostFormWithHeaders(String url, final ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        y request = this.buildFormRequest(url, headers, formHeaders);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueuePostJson(String url, final ResultCallback callback, List<HttpHeader> headers, String jsonText) {
        y request = this.buildJsonRequest(url, headers, jsonText);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueueUpload(String url, final ResultCallback callback, List<HttpHeader> headers, File file) {
        y request = this.buildUploadRequest(url, headers, file);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

    private void enqueuePutForm(String url, final ResultCallback callback, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        y request = this.buildPutFormRequest(url, headers, formHeaders);
        if (request == null) {
            this.notifyFailure(callback, new Exception("okhttp Request is nullponter"));
            return;
        }

        e call = this.client.a(request);
        if (call == null) {
            this.notifyFailure(callback, new Exception("okhttp Call is nullponter"));
            return;
        }

        call.a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                HttpClient2.this.notifyFailure(callback, e);
            }

            @Override
            public void onResponse(e call, aa response) {
                HttpResponse2 result = HttpClient2.this.parseResponse(response);
                if (result != null && !HttpClient2.this.isSuccessCode(result.statusCode)) {
                    HttpClient2.this.notifyFailure(callback, new Exception("okhttp3 onResponse unSuccessful"));
                } else {
                    HttpClient2.this.notifySuccess(callback, result);
                }
            }
        });
    }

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

    private y buildGetRequest(String url, List<HttpHeader> headers) {
        y.a_2 builder = new y.a_2();
        if (headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                HttpHeader header = (HttpHeader)iterator.next();
                builder.b(header.name, header.value);
            }
        }

        return builder.a(url).a();
    }

    private y buildPostFormRequest(String url, List<HttpHeader> headers) {
        p.a_2 bodyBuilder = new p.a_2();
        if (headers != null) {
            for(HttpHeader header2 : headers) {
                bodyBuilder.a(header2.name, header2.value);
            }
        }

        p body = bodyBuilder.a();
        return (new y.a_2()).a(url).a(body).a();
    }

    private y buildFormRequest(String url, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        y.a_2 builder = new y.a_2();
        if (headers != null) {
            for(HttpHeader header : headers) {
                builder.b(header.name, header.value);
            }
        }

        p.a_2 bodyBuilder = new p.a_2();
        if (formHeaders != null) {
            for(HttpHeader header2 : formHeaders) {
                bodyBuilder.a(header2.name, header2.value);
            }
        }

        p body = bodyBuilder.a();
        return builder.a(url).a(body).a();
    }

    private y buildJsonRequest(String url, List<HttpHeader> headers, String jsonText) {
        y.a_2 builder = new y.a_2();
        if (headers != null) {
            Iterator iterator = headers.iterator();

            while(iterator.hasNext()) {
                HttpHeader header = (HttpHeader)iterator.next();
                builder.b(header.name, header.value);
            }
        }

        z body = z.a((u)null, jsonText);
        return builder.a(url).a(body).a();
    }

    private y buildUploadRequest(String url, List<HttpHeader> headers, File file) {
        y.a_2 builder = new y.a_2();
        if (headers != null) {
            for(HttpHeader header3 : headers) {
                builder.b(header3.name, header3.value);
            }
        }

        z body = z.a(this.octetMediaType, file);
        return builder.a(url).b(body).a();
    }

    private y buildPutFormRequest(String url, List<HttpHeader> headers, List<HttpHeader> formHeaders) {
        y.a_2 builder = new y.a_2();
        if (headers != null) {
            for(HttpHeader header : headers) {
                builder.b(header.name, header.value);
            }
        }

        p.a_2 bodyBuilder = new p.a_2();
        if (formHeaders != null) {
            for(HttpHeader header2 : formHeaders) {
                bodyBuilder.a(header2.name, header2.value);
            }
        }

        p body = bodyBuilder.a();
        return builder.a(url).b(body).a();
    }

    private HttpResponse2 parseResponse(aa response) {
        if (response == null) {
            return null;
        } else {
            HttpResponse2 result = new HttpResponse2();

            try {
                result.body = response.f().c();
                result.text = new String(result.body);
                result.handshake = response.e();
                result.statusCode = response.b();
            } catch (IOException ex) {
                result.text = ex.getMessage();
                return result;
            } finally {
                return result;
            }
        }
    }

    private static boolean isHttpsScheme(String compareStr) {
        return isHttpsHost(compareStr) || isHttp2Scheme(compareStr);
    }

    private static boolean isHttpsHost(String compareStr) {
        return "https".equals(compareStr) || AppConfig.forceHttps;
    }

    private static boolean isHttp2Scheme(String compareStr) {
        return "https/2.0".equals(compareStr) || AppConfig.forceHttps;
    }

    public static String getBaseUrl(DeviceItem deviceItem) {
        return isHttpsScheme(deviceItem.status.protocol) ? "https://" + deviceItem.ip + "/httpapi.asp?command=" : "http://" + deviceItem.ip + "/httpapi.asp?command=";
    }

    public static String getBaseUrl(KeyValue item) {
        return isHttpsScheme(item.subtitle) ? "https://" + item.title + "/httpapi.asp?command=" : "http://" + item.title + "/httpapi.asp?command=";
    }

    public static String getSlaveBaseUrl(KeyValue item, String masterIP) {
        return isHttpsScheme(item.subtitle) ? "https://" + masterIP + "/httpapi.asp?command=SlaveIP:" + item.title : "http://" + masterIP + "/httpapi.asp?command=SlaveIP:" + item.title;
    }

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

    public static HttpClient2 getClientForScheme(String scheme) {
        return (HttpClient2)(isHttpsScheme(scheme) ? (isHttpsHost(scheme) ? OldCertSslClient.getInstance() : NewCertSslClient.getInstance()) : PlainHttpClient.getInstance());
    }

    private boolean isSuccessCode(int statusCode) {
        return statusCode >= 200 && statusCode < 300 || statusCode == 400 || statusCode == 304;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(Exception error);
    }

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
