package com.galsaza.api.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded cover pictures by key, in memory; the least recently used go first when trimmed.
 */
public class MemoryBitmapCache {
    // Bounded by count; callers trim it themselves as well.
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public int size() {
        return cache.size();
    }

    /**
     * Drops the least recently used entries until at most maxSize are left.
     */
    public void trimTo(int maxSize) {
        cache.trimToSize(maxSize);
    }
}
