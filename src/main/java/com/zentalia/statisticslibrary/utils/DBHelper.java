/*
 * Opens the local statistic.db SQLite database through one lazily created helper, creates its two
 * tables when the file is first made, and rebuilds them if the stored version is higher than the
 * one in this code.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "statistic.db";

    /**
     * Raising this number would go through onUpgrade, which is empty, so no table would change.
     */
    private final static int DB_VER = 1;

    private static DBHelper helper;
    private static SQLiteDatabase db;

    /**
     * The first call creates the helper and opens the writable database; every later call returns
     * that same database, whatever context it passes.
     */
    public static SQLiteDatabase me(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
            db = helper.getWritableDatabase();
        }
        return db;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is created for the first time.
        createTables(db);
    }

    /**
     * Both statements use if not exists, so running them against existing tables leaves those
     * tables as they are.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(Constants.Create_Report);

        db.execSQL(Constants.Create_Upload);
    }

    private void deleteTables(SQLiteDatabase db) {
        db.execSQL(Constants.Delete_Report);
        db.execSQL(Constants.Delete_Upload);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Drops both tables and recreates them, losing every stored row; the base handler, which
     * refuses any downgrade, is not run.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        deleteTables(db);
        createTables(db);
    }

}
