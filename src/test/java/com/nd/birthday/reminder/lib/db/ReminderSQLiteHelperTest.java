/*
 * Checks the schema versions of ReminderSQLiteHelper: a new database is created at version 2 with
 * a portrait column in remind, and a hand-built version-1 database opened through the helper is
 * upgraded to version 2 with that column added.
 */
package com.nd.birthday.reminder.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderSQLiteHelperTest {

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    @Test
    public void createsVersionTwoAndUpgradesVersionOne() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase fresh = new ReminderSQLiteHelper(context, "fresh").getWritableDatabase();
        assertEquals(2, fresh.getVersion());
        assertTrue(hasColumn(fresh, "remind", "portrait"));
        fresh.close();

        // A version-1 database: the remind table as it was before the portrait column.
        File file = context.getDatabasePath("old");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Dropping ", portrait BLOB" from the current create SQL gives the table as version 1 had
        // it; this relies on that exact text appearing in the SQL.
        old.execSQL(TableRemind.getCreateSql().replace(", portrait BLOB", ""));
        old.execSQL(TableConfig.getCreateSql());
        // With version 1 recorded, the helper's next open runs the upgrade from 1 to 2 instead of
        // a create.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new ReminderSQLiteHelper(context, "old").getWritableDatabase();
        assertEquals(2, upgraded.getVersion());
        assertTrue(hasColumn(upgraded, "remind", "portrait"));
        upgraded.close();
    }
}
