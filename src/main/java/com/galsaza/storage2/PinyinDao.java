/*
 * Caches hanzi-to-pinyin pairs in tb_pinyin through the shared database handle on WAApplication.
 * savePinyin checks hasPinyin first, so it inserts a hanzi only once and later calls keep the
 * first pinyin stored.
 */
package com.galsaza.storage2;

import android.database.Cursor;

import com.galsaza.app.WAApplication;

public class PinyinDao {

    public static void savePinyin(String hanzi, String pinyin) {
        if (hasPinyin(hanzi))
            return;
        WAApplication.instance.database.execSQL("insert into tb_pinyin(hanzi,pinyin) values(?,?)", new Object[]{hanzi, pinyin});
    }

    public static boolean hasPinyin(String hanzi) {
        boolean ret = false;
        Cursor query = WAApplication.instance.database.rawQuery("select id from tb_pinyin where hanzi=?", new String[]{hanzi});
        try {
            // Any exception while counting leaves the result false.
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

    public static String getPinyin(String hanzi) {
        String pinyin = null;
        Cursor query = WAApplication.instance.database.rawQuery("select pinyin from tb_pinyin where hanzi=?", new String[]{hanzi});
        try {
            // Reads all matching rows, so with several rows the last one wins. It returns null
            // when no row exists or a read fails.
            while (query.moveToNext()) {
                pinyin = query.getString(query.getColumnIndex("pinyin"));
            }
        } catch (Exception ex) {

        } finally {
            if (query != null)
                query.close();
        }
        return pinyin;
    }
}
