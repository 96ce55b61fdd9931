/*
 * Callback that ignores both outcomes, for requests whose result is not needed.
 */
package com.galsaza.utils.http;

public class NoOpCallback extends HttpClient2.ResultCallback<HttpResponse2> {
    @Override
    public void onSuccess(HttpResponse2 result) {
    }

    @Override
    public void onError(Exception error) {
    }
}
