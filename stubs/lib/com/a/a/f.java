// Stand-in for Gson under its obfuscated name: hands on to com.google.gson.Gson, only what the app calls.
package com.a.a;

import com.google.gson.Gson;

public class f {
    private final Gson gson;

    public f() {
        this(new Gson());
    }

    f(Gson gson) {
        this.gson = gson;
    }

    /** toJson */
    public String a(Object value) {
        return gson.toJson(value);
    }

    /** fromJson */
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
