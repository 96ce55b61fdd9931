/*
 * Builds a fresh list of three default request headers on each call, so Accept-Language reflects
 * the current language and callers may modify their copy.
 */
package com.galsaza.utils.http;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeaders {
    public static List<HttpClient2.HttpHeader> getDefaultHeaders() {
        List<HttpClient2.HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpClient2.HttpHeader("http.protocol.allow-circular-redirects", "false"));
        headers.add(new HttpClient2.HttpHeader("Accept", "application/json"));
        headers.add(new HttpClient2.HttpHeader("Accept-Language", com.galsaza.utils.LanguageUtils.getLanguage()));
        return headers;
    }
}
