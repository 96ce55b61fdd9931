/*
 * Signs each outgoing OkHttp request with AWS Signature V4. intercept hands the request to
 * signRequest, which mirrors the endpoint, query parameters, method and body into an AWS
 * DefaultRequest, lets an AWS4Signer fixed to one service and region sign it with credentials
 * fetched per request, and copies the resulting headers onto a rebuilt OkHttp request. The URL
 * first gets a trailing slash so the signed URL and the sent URL match.
 */
package com.galsaza.model.d;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * OkHttp Interceptor which signs requests with AWS Signature V4.
 */
public class AwsSigningInterceptor implements Interceptor {
    @NonNull
    private final AWSCredentialsProvider credentialsProvider;
    @NonNull
    private final AWS4Signer signer;
    @NonNull
    private final String serviceName;

    public AwsSigningInterceptor(@NonNull AWSCredentialsProvider credentialsProvider,
                                 @NonNull String serviceName, @NonNull String region) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        this.signer = new AWS4Signer();
        signer.setServiceName(serviceName);
        signer.setRegionName(region);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        // The signed copy replaces the original, so later interceptors and the network see the
        // added headers.
        request = signRequest(request);

        return chain.proceed(request);
    }

    @NonNull
    private Request signRequest(@NonNull Request request) throws IOException {
        Request.Builder requestBuilder = request.newBuilder();

        // Amazon client adaptation
        DefaultRequest defaultRequest = new DefaultRequest<>(serviceName);
        // Runs first because it may rewrite the URL on the builder; the later steps read the
        // returned URL, not request.url().
        HttpUrl url = applyEndpoint(requestBuilder, defaultRequest, request.url());
        copyQueryParams(defaultRequest, url);
        applyMethod(defaultRequest, request.method());
        copyBody(defaultRequest, request.body());

        // do signing
        signer.sign(defaultRequest, credentialsProvider.getCredentials());

        // copy result back
        copyHeaders(requestBuilder, defaultRequest.getHeaders());

        return requestBuilder.build();
    }

    @NonNull
    private HttpUrl applyEndpoint(@NonNull Request.Builder requestBuilder,
                                  @NonNull DefaultRequest defaultRequest, @NonNull HttpUrl url) {
        HttpUrl okUrl = ensureTrailingSlash(requestBuilder, url);
        URI endpoint = okUrl.uri();
        defaultRequest.setEndpoint(endpoint);
        return okUrl;
    }

    private void copyQueryParams(@NonNull DefaultRequest defaultRequest, @NonNull HttpUrl url) {
        for (String name : url.queryParameterNames()) {
            // queryParameter returns only the first value, so a repeated parameter reaches the
            // signer with a single value.
            String value = url.queryParameter(name);
            defaultRequest.addParameter(name, value);
        }
    }

    private void applyMethod(@NonNull DefaultRequest defaultRequest, @NonNull String method) {
        // Throws IllegalArgumentException for a method name that HttpMethodName does not define.
        HttpMethodName httpMethod = HttpMethodName.valueOf(method);
        defaultRequest.setHttpMethod(httpMethod);
    }

    private void copyBody(@NonNull DefaultRequest defaultRequest, @Nullable RequestBody body) throws IOException {
        if (body == null) {
            return;
        }

        Buffer buffer = new Buffer();
        // The body is read fully into memory for the signer; the request still sends its original
        // RequestBody.
        body.writeTo(buffer);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer.readByteArray());
        defaultRequest.setContent(inputStream);
        defaultRequest.addHeader("Content-Length", String.valueOf(body.contentLength()));

        buffer.close();
    }

    private void copyHeaders(@NonNull Request.Builder ms, @NonNull Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header replaces any existing value of the same name, so the signer's headers win
            // over the request's own.
            ms.header(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Makes sure the URL ends with a trailing slash before signing.
     */
    @NonNull
    private HttpUrl ensureTrailingSlash(@NonNull Request.Builder requestBuilder, @NonNull HttpUrl url) {
        // OkHttp reports a bare root path as one empty segment, so the list is never empty; for
        // /v1/items the last segment is items, and an empty segment is appended to give
        // /v1/items/.
        String lastSegment = url.pathSegments().get(url.pathSize() - 1);
        if (!lastSegment.isEmpty()) {
            url = url.newBuilder().addPathSegment("").build();
            // The builder gets the new URL too, otherwise the request sent would lack the slash
            // its signature covers.
            requestBuilder.url(url);
        }

        return url;
    }
}
