/*
 * OkHttp interceptor that resends a request while the response is not 2xx, up to maxRetries extra
 * attempts.
 */
package com.galsaza.utils.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // Retries are counted for each request separately
        int retryCount = 0;
        Response response = null;
        // With maxRetries 1, a first 500 passes 0<1 and retries, and a second 500 fails 1<1 and is
        // returned. The earlier body is closed before each retry, and an IOException is never
        // retried.
        do {
            if (response != null) {
                response.body().close();
            }
            response = chain.proceed(request);
        } while(!response.isSuccessful() && retryCount++ < this.maxRetries);

        return response;
    }
}
