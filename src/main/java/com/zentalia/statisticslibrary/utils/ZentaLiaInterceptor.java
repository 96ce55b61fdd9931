/*
 * Adds signature headers to each outgoing OkHttp request. intercept calls sign, which stores the
 * request's method, path and host in fields and then calls getHeaders to build a timestamped
 * canonical request, hash it, and sign that hash with a key derived from the uuid, date, origin
 * and project. The body hash comes from the request_parameters string given to the constructor,
 * not from the request being sent, so each instance is tied to one body. Because method, path and
 * host live in fields, getHeaders relies on sign having run first.
 */
package com.zentalia.statisticslibrary.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Signs each request in a layout like AWS Signature V4, using LKP1-HMAC-SHA256 and x-zentalia
 * headers.
 */
public class ZentaLiaInterceptor implements Interceptor {
    private static final String TAG = "ZentaLiaInterceptor";

    /**
     * Never holds spaces, because the constructor strips them all, so "my app" is signed as
     * "myapp".
     */
    private String project;
    private String origin;
    private String uuid;
    /**
     * This field, canonical_uri and method are set by sign for each request and read by
     * getHeaders; they are null until sign has run.
     */
    private String host;
    private String canonical_uri;
    private String request_parameters;
    private String method;//Method

    public ZentaLiaInterceptor(String project, String origin, String uuid, String request_parameters) {
        // A null project throws NullPointerException here, before any field is set.
        this.project = project.replace(" ", "");//替换所有的空格
        // Logs the raw argument, spaces included, not the stored field.
        Log.d("ZentaLiaInterceptorAABB", "project=" + project);
        this.origin = origin;
        this.uuid = uuid;
        this.request_parameters = request_parameters;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request signedRequest = sign(original);
        Log.d("ZentaLiaInterceptorAA", "signedRequest.head=" + signedRequest.headers());
        return chain.proceed(signedRequest);
    }


    /**
     * Sign the request before it is sent.
     */
    private Request sign(@NonNull Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        method = request.method();
        canonical_uri = request.url().encodedPath();
        host = request.url().host();
        Buffer buff = new Buffer();
        request.body().writeTo(buff);
        // The headers are appended with addHeader, so a same-named header already on the request
        // stays alongside them.
        applyAwsHeaders(builder, getHeaders());
        return builder.build();
    }

    private void applyAwsHeaders(@NonNull Request.Builder builder, @NonNull Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, String> getHeaders() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");//设置日期格式
        // Both formatters use UTC from the same Date, so the date stamp always equals the first
        // eight characters of now.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date tm = new Date(System.currentTimeMillis());
        String now = sdf.format(tm);

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateStamp = sdfDate.format(tm);

        // Canonical request: method, uri, empty query string, headers, signed headers, body hash
        String canonical_headers = "host:" + host + "\nx-zentalia-date:" + now + "\nx-zentalia-origin:" + origin + "\nx-zentalia-project:" + project + "\nx-zentalia-uuid:" + uuid + "\n";
        // Hash of the constructor's body string; it is used both as the last canonical line and as
        // the X-Zentalia-Content header.
        String content = ToolUtils.getSHA256(request_parameters);
        // The empty third line stands for the query string; canonical_headers already ends in a
        // newline and one more is added, leaving a blank line before the signed header list.
        String canonical_request = method +"\n"+ canonical_uri + "\n" + "" + "\n" + canonical_headers  + "\n"
                + "host;x-zentalia-date;x-zentalia-origin;x-zentalia-project;x-zentalia-uuid" + "\n" + content;
        Log.d(TAG, "canonical_request=" + canonical_request);

        // String to sign and signature
        String credentialKey = dateStamp + "/" + origin + "/" + project + "/zentalia_request";
        // With origin android and project myapp the credential scope is the date stamp followed by
        // /android/myapp/zentalia_request, and the Authorization header puts zentalia/ in front of
        // it.
        String stringToSign = "LKP1-HMAC-SHA256" + "\n"
                + now + "\n"
                + credentialKey + "\n"
                + ToolUtils.getSHA256(canonical_request);
        Log.d(TAG, "string_to_sign=" + stringToSign);
        // Seeded from this.uuid, so different uuids produce different keys for the same date,
        // origin and project.
        byte[] signing_key = getSignatureKey(this.uuid, dateStamp, origin, project);

        Log.d(TAG, "signing_key=" + signing_key);
        String signatureToken = null;
        try {
            signatureToken = ToolUtils.bytesToHex(ToolUtils.HmacSHA256(stringToSign, signing_key));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SignedHeaders names the same lowercase headers, in the same order, as canonical_headers.
        String authorization = "LKP1-HMAC-SHA256" + " " + "Credential=" + "zentalia" + "/" + credentialKey + ", " + "SignedHeaders=" + "host;x-zentalia-date;x-zentalia-origin;x-zentalia-project;x-zentalia-uuid" + ", " + "Signature=" + signatureToken;

        // LinkedHashMap keeps this insertion order when the headers are added to the request.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Zentalia-Date", now);
        headers.put("X-Zentalia-Uuid", this.uuid);
        headers.put("X-Zentalia-Project", this.project);
        headers.put("X-Zentalia-Origin", this.origin);
        headers.put("X-Zentalia-Content", content);
        headers.put("Authorization", authorization);

        Log.d(TAG, "Date=" + now);
        Log.d(TAG, "Uuid=" + this.uuid);
        Log.d(TAG, "Project=" + this.project);
        Log.d(TAG, "Origin=" + this.origin);
        Log.d(TAG, "Content=" + content);
        Log.d(TAG, "Authorization=" + authorization);


        return headers;
    }

    /**
     * The key is built as successive HMACs of the date, origin, project and "zentalia_request". It
     * returns null if any step throws.
     */
    private byte[] getSignatureKey(String key, String dateStamp, String origin, String project) {
        byte[] kDate = null;
        try {
            // The first HMAC key is the uuid prefixed with LKP1, as UTF-8 bytes; each later step
            // keys on the previous result.
            kDate = ToolUtils.HmacSHA256(dateStamp, ("LKP1" + key).getBytes("UTF8"));
            byte[] kRegion = ToolUtils.HmacSHA256(origin, kDate);
            byte[] kService = ToolUtils.HmacSHA256(project, kRegion);
            byte[] kSigning = ToolUtils.HmacSHA256("zentalia_request", kService);
            return kSigning;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
