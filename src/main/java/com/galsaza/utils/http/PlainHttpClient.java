/*
 * Lazily created singleton that keeps HttpClient2's own client, with its timeouts and
 * RetryInterceptor, and presents no client certificate.
 */
package com.galsaza.utils.http;

/**
 * Plain HTTP client without SSL.
 */
public class PlainHttpClient extends HttpClient2 {
    private static PlainHttpClient instance;

    private PlainHttpClient() { }

    public static synchronized PlainHttpClient getInstance() {
        if (instance == null) {
            instance = new PlainHttpClient();
        }
        return instance;
    }
}
