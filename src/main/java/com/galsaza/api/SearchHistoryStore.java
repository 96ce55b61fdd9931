package com.galsaza.api;

import android.content.ContentValues;

import com.galsaza.app.WAApplication;
import com.galsaza.model.ResultInfo;

/**
 * The search history kept in the app database (tb_search_history): one row per search key.
 */
public class SearchHistoryStore {

    public void save(ResultInfo info) {
        if (info == null || info.searchText == null || info.searchText.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("keyword", info.searchText);
        // The same key is kept once, as its latest search.
        WAApplication.instance.database.delete("tb_search_history", "keyword = ?", new String[]{info.searchText});
        WAApplication.instance.database.insert("tb_search_history", null, values);
    }
}
