/*
 * Caches search content in the tb_rhapsody table on the database held by WAApplication.instance,
 * with one row per pair of search URL and username. save asks exists first and then inserts or
 * hands off to update, so saving the same pair again replaces its content instead of adding a row.
 * find reads a row back into a CacheEntry.
 */
package com.galsaza.musicapi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.CacheEntry;

/**
 *
 * Rhapsody 缓存管理
 *
 */
public class RhapsodyCache {
	/**
	 * Created lazily by getInstance without locking, and every caller then shares its one database
	 * handle.
	 */
	private static RhapsodyCache instance;
	private SQLiteDatabase database;

	private RhapsodyCache() {
		// WAApplication.instance must already hold its database before the first getInstance call.
		this.database = WAApplication.instance.database;
	}

	public static RhapsodyCache getInstance() {
		if (instance == null) {
			instance = new RhapsodyCache();
		}
		return instance;
	}

	/**
	 * 存储 Rhapsody 缓存
	 * */
	public void save(CacheEntry entry) {
		if (exists(entry.searchUrl, entry.username)) {
			update(entry);
			return;
		}
		String sql = "insert into tb_rhapsody(searchurl, content, username) values(?,?,?) ";
		this.database.execSQL(sql, new Object[] { entry.searchUrl,
				entry.content, entry.username });
	}

	/**
	 * 更新 Rhapsody 缓存
	 * */
	public void update(CacheEntry entry) {
		String sql = "update tb_rhapsody set content=? where searchurl=? and username=?";
		this.database.execSQL(sql,
				new Object[] { entry.content, entry.searchUrl, entry.username });
	}

	/**
	 * 根据 url 查找缓存
	 * */
	public CacheEntry find(String url, String username) {
		String sql = "select searchurl, content, username from tb_rhapsody where searchurl=? and username=?";
		Cursor c = this.database.rawQuery(sql, new String[] { url, username });
		// With no matching row these defaults are returned: content null, searchUrl empty, and
		// username as passed in.
		byte[] content = null;
		String searchUrl = "";
		// If several rows match, the values of the last row read win.
		while (c.moveToNext()) {
			int columnIndex = c.getColumnIndex("content");
			if (columnIndex != -1) {
				content = c.getBlob(columnIndex);
			}

			columnIndex = c.getColumnIndex("searchurl");
			if (columnIndex != -1) {
				searchUrl = c.getString(columnIndex);
			}

			columnIndex = c.getColumnIndex("username");
			if (columnIndex != -1) {
				username = c.getString(columnIndex);
			}
		}

		c.close();

		CacheEntry entry = new CacheEntry();
		entry.content = content;
		entry.searchUrl = searchUrl;
		entry.username = username;

		return entry;
	}

	/**
	 * 判断 Rhapsody 缓存是否存在
	 * */
	public boolean exists(String url, String username) {
		String sql = "select content from tb_rhapsody where searchurl=? and username = ?";
		Cursor c = this.database.rawQuery(sql,new String[] { url, username });
		// Any number of matching rows above zero gives true.
		boolean result = c.getCount() != 0;
		c.close();
		return result;
	}
}
