// Stand-in for universal-image-loader's FailReason under its obfuscated name: why an image did not load.
package com.c.a.b.a;

public class b_2 {
    public final Throwable cause;

    public b_2(Throwable cause) {
        this.cause = cause;
    }
}
