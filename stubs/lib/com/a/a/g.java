// Stand-in for GsonBuilder under its obfuscated name: hands on to com.google.gson.GsonBuilder, only what the app calls.
package com.a.a;

import com.google.gson.GsonBuilder;

public class g {
    private final GsonBuilder builder = new GsonBuilder();

    /** disableHtmlEscaping */
    public g a() {
        builder.disableHtmlEscaping();
        return this;
    }

    /** create */
    public f b() {
        return new f(builder.create());
    }
}
