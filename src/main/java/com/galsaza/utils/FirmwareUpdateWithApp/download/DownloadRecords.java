/*
 * Keeps download progress in the "download_records" SharedPreferences file, one entry per URL.
 * Each value is a JSON object mapping the thread id, as a string, to the bytes done. getData
 * parses an entry, save and update write one, and delete removes it. The methods lock on the
 * instance, so separate instances share the file but not the lock.
 */
package com.galsaza.utils.FirmwareUpdateWithApp.download;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * How far each thread of an interrupted download got, per download URL, kept so the download can
 * resume: thread id to bytes done.
 */
public class DownloadRecords {
    private final SharedPreferences prefs;

    public DownloadRecords(Context context) {
        prefs = context.getSharedPreferences("download_records", Context.MODE_PRIVATE);
    }

    /**
     * The stored progress of a download; empty when there is none.
     */
    public synchronized Map<Integer, Integer> getData(String url) {
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        // For example, {"1":4096,"2":0} becomes {1=4096, 2=0}.
        String json = prefs.getString(url, null);
        if (json == null) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                data.put(Integer.valueOf(key), object.getInt(key));
            }
        } catch (Exception e) {
            // A corrupt entry gives an empty map, the same result as having no record, rather than
            // a partial one.
            data.clear();
        }
        return data;
    }

    public synchronized void save(String url, Map<Integer, Integer> data) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (Exception e) {
            return;
        }
        // apply writes to disk in the background, but the new value is visible to the next getData
        // at once.
        prefs.edit().putString(url, object.toString()).apply();
    }

    /**
     * Same as save.
     */
    public void update(String url, Map<Integer, Integer> data) {
        save(url, data);
    }

    public synchronized void delete(String url) {
        // Only this URL's record is removed; other downloads keep theirs.
        prefs.edit().remove(url).apply();
    }
}
