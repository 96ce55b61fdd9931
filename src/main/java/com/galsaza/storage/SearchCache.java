/*
 * Caches search results in a SQLite table keyed by search URL, storing the raw content as a blob.
 * save chooses between insert and update by first calling exists. load returns an entry object
 * even when no row matches.
 */
package com.galsaza.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.alarm.SearchCacheEntry;
import com.galsaza.storage2.DbConstants;

public class SearchCache {

    private SearchCache() {
    }

    private static SearchCache instance;

    public static SearchCache getInstance() {

        if (instance == null) {
            instance = new SearchCache();
        }

        return instance;
    }

    /**
     * Captured from the application once, when the singleton is first created, so the database
     * must already be set by then.
     */
    private SQLiteDatabase database = WAApplication.instance.database;

    public void save(SearchCacheEntry entry) {

        // A check-then-write upsert: a known URL has its content replaced and a new URL gets a
        // row, so repeated saves of one URL add no rows.
        if (exists(entry.searchUrl)) {
            update(entry);
        } else {
            String sql = "insert into " + DbConstants.searchCacheTable + "(searchurl, content) values(?,?) ";

            database.execSQL(sql, new Object[]{entry.searchUrl, entry.content});
        }
    }

    public SearchCacheEntry load(String searchUrl) {
        String sql = "select searchurl, content from " + DbConstants.searchCacheTable + " where searchurl=?";
        Cursor cursor = database.rawQuery(sql, new String[] {searchUrl});
        String _searchurl = "";
        byte[] data = null;
        // If several rows match, the last one read wins. If none match, the entry has an empty URL
        // and null content rather than being null.
        while(cursor.moveToNext()) {
            int columnContent = cursor.getColumnIndex("content");
            if (columnContent != -1){
                data = cursor.getBlob(columnContent);
            }

            int columnSearchUrl = cursor.getColumnIndex("searchurl");
            if (columnSearchUrl != -1){
                _searchurl = cursor.getString(columnSearchUrl);
            }
        }

        cursor.close();

        SearchCacheEntry searchCacheEntry = new SearchCacheEntry();
        searchCacheEntry.content = data;
        searchCacheEntry.searchUrl = _searchurl;

        return searchCacheEntry;
    }

    public void update(SearchCacheEntry entry) {
        String sql = "update "+DbConstants.searchCacheTable+" set content=? where searchurl=?";
        database.execSQL(sql, new Object[] {entry.content, entry.searchUrl});
    }

    public boolean exists(String searchUrl) {
        String sql = "select searchurl from "+DbConstants.searchCacheTable+" where searchurl=?";
        Cursor cursor = database.rawQuery(sql,new String[] {searchUrl});
        // True when at least one row matches; only the count is needed, so the cursor is closed at
        // once.
        boolean exists = cursor.getCount() !=0;
        cursor.close();
        return exists;

    }
}
