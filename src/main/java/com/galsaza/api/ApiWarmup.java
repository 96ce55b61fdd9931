package com.galsaza.api;

import com.galsaza.utils.http.PlainHttpClient;

/**
 * Builds the shared HTTP client for speaker commands off the main thread at start, so the first
 * command does not pay for it.
 */
public class ApiWarmup {

    public static void warmUp() {
        PlainHttpClient.getInstance();
    }
}
