/*
 * Keeps single-row settings: each save first deletes every row of its table and then inserts one.
 * After a save, tb_softupgrade and tb_appsetting each hold one row.
 */
package com.galsaza.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

public class SettingsDao {

    public static void saveNotifyDate(String notifyDate) {
        SQLiteDatabase db = WAApplication.instance.database;
        db.execSQL("delete from tb_softupgrade");
        db.execSQL("insert into tb_softupgrade(notifydate) values(?)", new Object[]{notifyDate});
    }

    /**
     * True only if the stored date equals the argument exactly as text. Any exception reads as
     * false.
     */
    public static boolean hasNotifyDate(String notifyDate) {
        boolean ret = false;
        Cursor query = WAApplication.instance.database.rawQuery("select id from tb_softupgrade where notifydate=?", new String[]{notifyDate});
        try {
            int count = query.getCount();
            if (count > 0)
                ret = true;
        } catch (Exception ex) {

        } finally {
            if (query != null)
                query.close();
        }
        return ret;
    }


    public static void saveSpotifyHelpShown(boolean shown) {
        SQLiteDatabase db = WAApplication.instance.database;
        db.execSQL("delete from tb_appsetting");
        // The flag is stored as the string "1" or "0".
        db.execSQL("insert into tb_appsetting(spotifyhelpshow) values(?)",
                new Object[]{(shown ? "1" : "0")});
    }
}
