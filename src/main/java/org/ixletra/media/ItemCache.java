package org.ixletra.media;

import java.util.HashMap;
import java.util.Map;

/**
 * The items MediaScanner has offered, by their "audio-item-<id>" name, and the folder that new
 * tracks are listed under.
 */
public class ItemCache {

    private static final Map<String, CachedItem> items = new HashMap<String, CachedItem>();

    private static final CachedItem root = new CachedItem("0", null, null);

    public static synchronized CachedItem current() {
        return root;
    }

    /** The item offered under this name, or null. */
    public static synchronized CachedItem get(String id) {
        return items.get(id);
    }

    public static synchronized void put(String id, CachedItem item) {
        items.put(id, item);
    }
}
