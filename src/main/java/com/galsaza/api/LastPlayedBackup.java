/*
 * Carries the play history across a table rebuild: readAll copies each row into an AlbumInfo,
 * reading only the columns the table has, and writeAll inserts that list with the full set of
 * eight columns.
 */
package com.galsaza.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the rows of tb_last_played out and back in, so DatabaseHelper can rebuild the table.
 */
public class LastPlayedBackup {

    public static List<AlbumInfo> readAll(SQLiteDatabase db) {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        Cursor cursor = null;
        try {
            // Ordering by id makes writeAll insert the rows in their original order, so the new
            // ids keep the same sequence.
            cursor = db.rawQuery("select * from tb_last_played order by id", null);
            while (cursor.moveToNext()) {
                AlbumInfo info = new AlbumInfo();
                info.title = getString(cursor, "title", info.title);
                info.album = getString(cursor, "album", info.album);
                info.artist = getString(cursor, "artist", info.artist);
                info.albumArtUri = getString(cursor, "albumarturi", info.albumArtUri);
                info.playUri = getString(cursor, "playuri", info.playUri);
                info.sourceType = getString(cursor, "sourcetype", info.sourceType);
                info.track = getString(cursor, "track", info.track);
                // duration is read on its own because it is a number; when the column is absent
                // the AlbumInfo default stays.
                int col = cursor.getColumnIndex("duration");
                if (col != -1)
                    info.duration = cursor.getLong(col);
                list.add(info);
            }
        } catch (Exception ex) {
            // No old table (or unreadable rows): nothing to carry over.
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Returned after the catch, so a failure midway still hands back the rows read up to that
        // point.
        return list;
    }

    public static void writeAll(SQLiteDatabase db, List<AlbumInfo> items) {
        // A null list writes nothing, as does an empty one.
        if (items == null)
            return;
        for (AlbumInfo info : items) {
            // Names all eight columns, so the rebuilt table must have every one of them.
            db.execSQL("insert into tb_last_played(title, album, artist, albumarturi, playuri, duration, sourcetype, track)"
                            + " values(?,?,?,?,?,?,?,?)",
                    new Object[]{info.title, info.album, info.artist, info.albumArtUri, info.playUri,
                            info.duration, info.sourceType, info.track});
        }
    }

    // A column that the old table lacks keeps the default
    private static String getString(Cursor cursor, String column, String def) {
        int col = cursor.getColumnIndex(column);
        // An SQL null also keeps the default, so a default set in AlbumInfo is not replaced by
        // null.
        if (col == -1 || cursor.isNull(col))
            return def;
        return cursor.getString(col);
    }
}
