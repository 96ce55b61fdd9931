package com.galsaza.utils.http;

import c.aa;
import c.t;
import c.y;

import java.io.IOException;

public class RetryInterceptor implements t {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public aa intercept(t.a_2 chain) throws IOException {
        y request = chain.a();

        // Retries are counted for each request separately
        int retryCount = 0;
        aa response = null;
        do {
            if (response != null) {
                response.f().close();
            }
            response = chain.a(request);
        } while(!response.c() && retryCount++ < this.maxRetries);

        return response;
    }
}
