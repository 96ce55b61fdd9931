// Stand-in for universal-image-loader's ImageLoader under its obfuscated name: hands on to it, only what the app calls.
package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();

    private d_2() {
    }

    /** getInstance */
    public static d_2 a() {
        return INSTANCE;
    }

    /** init */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** stop */
    public void e() {
        loader.stop();
    }
}
