/*
 * Stores and looks up favourites in two tables of the app database, one for songs and one for
 * TuneIn stations. contains and remove share the same match on title and play URI, with the table
 * picked by the public method that calls them.
 */
package com.galsaza.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

/**
 * The user's favourites kept on the phone: songs in tb_music_collection and TuneIn stations in
 * tb_net_radio. An item is the same favourite when its title and play URI match.
 */
public class FavoriteManager {

    private static final String SONGS = "tb_music_collection";

    private static final String STATIONS = "tb_net_radio";

    /**
     * Read when the manager is created, so WAApplication.instance must already hold an open
     * database.
     */
    private final SQLiteDatabase database = WAApplication.instance.database;

    public boolean isFavorite(AlbumInfo info) {
        return contains(SONGS, info);
    }

    /** false when the item could not be stored. */
    public boolean addFavorite(AlbumInfo info) {
        try {
            // Values are bound as arguments, so quotes in a title cannot break the statement; any
            // SQL error is caught and turned into false.
            database.execSQL("insert into tb_music_collection(title, album, artist, albumarturi, playuri, duration, sourcetype)"
                            + " values(?,?,?,?,?,?,?)",
                    new Object[]{info.title, info.album, info.artist, info.albumArtUri, info.playUri, info.duration,
                            info.sourceType});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void removeFavorite(AlbumInfo info) {
        remove(SONGS, info);
    }

    public boolean isTuneInFavorite(AlbumInfo info) {
        return contains(STATIONS, info);
    }

    /** false when the station could not be stored. */
    public boolean addTuneInFavorite(AlbumInfo info) {
        try {
            // Stations keep only four columns; album, artist and duration are not stored.
            database.execSQL("insert into tb_net_radio(title, playuri, albumarturi, sourcetype) values(?,?,?,?)",
                    new Object[]{info.title, info.playUri, info.albumArtUri, info.sourceType});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void removeTuneInFavorite(AlbumInfo info) {
        remove(STATIONS, info);
    }

    private boolean contains(String table, AlbumInfo info) {
        // Only the table name is concatenated, and it is always one of the two constants above;
        // title and URI are bound.
        Cursor cursor = database.rawQuery("select id from " + table + " where title=? and playuri=?",
                new String[]{info.title, info.playUri});
        try {
            return cursor.getCount() > 0;
        } finally {
            // Closed in finally, so the cursor is released even if counting throws.
            cursor.close();
        }
    }

    private void remove(String table, AlbumInfo info) {
        // Deletes every row that matches the pair, so all copies of one favourite go at once.
        database.execSQL("delete from " + table + " where title=? and playuri=?", new Object[]{info.title, info.playUri});
    }
}
