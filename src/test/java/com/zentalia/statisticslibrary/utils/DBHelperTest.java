/*
 * Creates statistic.db stamped with version 2, higher than DBHelper.me works with, then checks
 * that the helper returns a version 1 database whose tb_statistics table can be queried.
 */
package com.zentalia.statisticslibrary.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void aDatabaseFromANewerVersionIsRebuiltAndOpens() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the databases folder first, since opening a file path directly needs its parent
        // folder to exist.
        context.getDatabasePath("statistic.db").getParentFile().mkdirs();
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("statistic.db"), null);
        newer.setVersion(2);
        newer.close();

        SQLiteDatabase db = DBHelper.me(context);
        assertEquals(1, db.getVersion());
        // The query throws if the table was not created, and the cursor is closed at once.
        db.query("tb_statistics", null, null, null, null, null, null).close();
    }
}
