package com.galsaza.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * The name the user gave each speaker, kept in the table tb_alias_device (uuid, alias).
 */
public class DeviceDao {

    /** Stores the speaker's current name as its alias, adding the row on first use. */
    public void update(String uuid, DeviceItem item) {
        SQLiteDatabase db = WAApplication.instance.database;
        ContentValues values = new ContentValues();
        values.put("alias", item.name);
        if (db.update("tb_alias_device", values, "uuid=?", new String[]{uuid}) == 0) {
            values.put("uuid", uuid);
            db.insert("tb_alias_device", null, values);
        }
    }
}
