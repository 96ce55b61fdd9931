/*
 * Process-wide singleton holding album metadata keyed by URL, plus a map of URL templates. The
 * put, getKeys and remove methods take a shared ReentrantLock around the albums map. The templates
 * are read directly and expanded into a fresh map by fillPlaceholders.
 */
package com.galsaza.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumInfoCache
{
    /**
     * Taken only by put, getKeys and remove, around the albums map.
     */
    ReentrantLock lock = new ReentrantLock();

    public Map<String, String> templates = new HashMap<String, String>();
    
    public Map<String, AlbumInfo> albums = new HashMap<String, AlbumInfo>();

    private int version;
    
    private AlbumInfoCache() {
        version = 0;
    }
    
    private static AlbumInfoCache instance = new AlbumInfoCache();
    
    public static AlbumInfoCache getInstance() {
        return instance;
    }
    
    public synchronized void setVersion(int v) {
        version = v;
    }
    
    public void put(String url, AlbumInfo info) {
        lock.lock();
        try {
            albums.put(url, info);
        } finally {
            lock.unlock();
        }
    }
    
    public String[] getKeys() {
        lock.lock();
        try {
            // Copies the keys into an array so callers can iterate after the lock is released.
            String[] keys = albums.keySet().toArray(new String[0]);
            return keys;
        } finally {
            lock.unlock();
        }
    }
    
    public void remove(String key) {
        lock.lock();
        try {
            albums.remove(key);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns a copy of the templates with every "##" replaced by the given value.
     */
    public Map<String, String> fillPlaceholders(String ph) {
        Map<String, String> list = new HashMap<String, String>();
        Set<String> keys = templates.keySet();
        String[] keyArray = keys.toArray(new String[0]);
        for (String key : keyArray) {
            // For example, a template "a##b##" with ph "7" becomes "a7b7"; the templates map
            // itself is not changed.
            String url = templates.get(key).replace("##", ph);
            list.put(key, url);
        }
        return list;
    }
}
