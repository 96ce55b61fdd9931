// Stand-in for universal-image-loader's LruMemoryCache under its obfuscated name: hands on to it, only what the app calls.
package com.c.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b_2 {
    public final LruMemoryCache cache;

    public b_2(int maxSize) {
        cache = new LruMemoryCache(maxSize);
    }
}
