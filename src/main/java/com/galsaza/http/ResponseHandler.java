package com.galsaza.http;

import org.apache.http.Header;

/**
 * The outcome of one HTTP request: the status, the response headers and the body, or the error.
 */
public abstract class ResponseHandler {

    public abstract void onSuccess(int status, Header[] headers, byte[] body);

    public abstract void onFailure(int status, Header[] headers, byte[] body, Throwable error);
}
