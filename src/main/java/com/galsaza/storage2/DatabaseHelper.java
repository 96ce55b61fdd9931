/*
 * Opens and shapes the app's SQLite file SavedConfig.db at schema version 12 through one shared
 * helper. The first getDatabase call creates the helper and a writable handle, and every call then
 * runs ensureSchema. The platform calls onCreate for a new file to build all tables and onUpgrade
 * to migrate. It calls onDowngrade to drop and rebuild the tables, which discards their stored
 * rows.
 */
package com.galsaza.storage2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import config.AppConfig;
import com.galsaza.api.LastPlayedBackup;
import com.galsaza.model.AlbumInfo;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getDatabase, and the private constructor keeps it the only helper.
     */
    private static DatabaseHelper instance;

    /**
     * Opened once together with the helper and returned by each later call.
     */
    private static SQLiteDatabase database;

    public static SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            // getWritableDatabase is what triggers onCreate, onUpgrade or onDowngrade, so those
            // callbacks have run before ensureSchema executes.
            database = instance.getWritableDatabase();
        }

        ensureSchema(database);

        return database;
    }

    // Runs on every access, not only on create/upgrade
    private static void ensureSchema(SQLiteDatabase database) {
        if (AppConfig.ENABLE_OPTIONAL_TABLE) {
            // Included only when the build-time flag is set.
            database.execSQL(DbConstants.CREATE_OPTIONAL_TABLE);
        }

        database.execSQL(DbConstants.CREATE_TABLE_ON_OPEN);
    }

    private DatabaseHelper(Context context) {
        // Raising 12 makes the platform call onUpgrade with the stored and new versions, and
        // lowering it makes the platform call onDowngrade.
        super(context, "SavedConfig.db", null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only files at version 10 or earlier are migrated. Example: from 10 to 12 the last-played
        // table is rebuilt, but from 11 to 12 nothing runs.
        if (oldVersion <= 10)
            migrateFromV10(db);
    }

    // Rebuilds tb_last_played while keeping its rows
    private void migrateFromV10(SQLiteDatabase db) {
        // Rows are read before the drop because dropping the table discards them, and they are
        // then written into the newly created table.
        List<AlbumInfo> last_play = LastPlayedBackup.readAll(db);
        db.execSQL("drop table if exists tb_last_played");
        db.execSQL(DbConstants.CREATE_TB_LAST_PLAYED);
        LastPlayedBackup.writeAll(db, last_play);
    }

    private void createTables(SQLiteDatabase database) {
        database.execSQL(DbConstants.CREATE_TB_ALIAS_DEVICE);
        database.execSQL(DbConstants.CREATE_TB_MUSIC_COLLECTION);
        database.execSQL(DbConstants.CREATE_TB_NET_RADIO);
        database.execSQL(DbConstants.CREATE_TB_ALBUM_INFO);
        database.execSQL(DbConstants.CREATE_TB_MUSIC_FOLDER);
        database.execSQL(DbConstants.CREATE_TB_SEARCH_HISTORY);
        database.execSQL(DbConstants.CREATE_TB_LAST_PLAYED);
        database.execSQL(DbConstants.CREATE_TB_TIDAL_ETAG);
        database.execSQL(DbConstants.CREATE_TB_SOFTUPGRADE);
        database.execSQL(DbConstants.CREATE_TB_PINYIN);
        database.execSQL(DbConstants.CREATE_TB_APPSETTING);
    }

    /**
     * Also drops three tables that createTables never recreates, so after a downgrade those tables
     * are gone.
     */
    private void dropTables(SQLiteDatabase database) {
        database.execSQL("drop table  if exists tb_alias_device");
        database.execSQL("drop table  if exists tb_music_collection");
        database.execSQL("drop table if exists  tb_net_radio");
        database.execSQL("drop table  if exists tb_album_info");
        database.execSQL("drop table  if exists tb_music_folder");
        database.execSQL("drop table if exists tb_search_history");
        database.execSQL("drop table if exists tb_last_played");
        database.execSQL("drop table if exists tb_tidal_etag");
        database.execSQL("drop table if exists tb_softupgrade");
        database.execSQL("drop table if exists tb_pinyin");
        database.execSQL("drop table if exists tb_appsetting");
        database.execSQL("drop table if exists tb_niheartradio");
        database.execSQL("drop table if exists tb_rhapsody");
        database.execSQL("drop table if exists tb_deezer");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        createTables(db);
    }
}
