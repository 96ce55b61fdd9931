package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.util.LinkedList;

/**
 * The tracks played lately (oldest first), which PlayerState keeps to at most 100, and joining a
 * device name with a track URI.
 */
public class StringUtils {
    private static final LinkedList<AlbumInfo> recentItems = new LinkedList<>();

    public static synchronized int getCacheSize() {
        return recentItems.size();
    }

    /**
     * The entry added first, or null when there is none.
     */
    public static synchronized AlbumInfo getOldestItem() {
        return recentItems.isEmpty() ? null : recentItems.getFirst();
    }

    public static synchronized void addItem(AlbumInfo info) {
        recentItems.addLast(info);
    }

    public static synchronized void removeItem(AlbumInfo info) {
        recentItems.remove(info);
    }

    /**
     * The URI prefixed with the device name, the form local tracks are listed under.
     */
    public static String combine(String deviceName, String uri) {
        return deviceName + uri;
    }
}
