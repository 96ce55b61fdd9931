package com.galsaza.utils.http;

import okhttp3.Headers;

/**
 * HTTP response data container.
 */
public class HttpResponse2 {
    /** Parsed response body as string */
    public String text = "";
    /** HTTP status code (e.g., 200, 404, 500) */
    public int statusCode = 200;
    /** Raw response body bytes */
    public byte[] body;
    public Headers handshake;
}
