/*
 * Stores a per-user first-time flag in the config table, one row per uid. isFirstTime reads the
 * row and setFirstTime writes it through replace. Both hold the shared sSyncObj lock and close the
 * database they opened.
 */
package com.nd.birthday.reminder.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableConfig extends BaseSQLiteTable {

	private static final String TABLE_NAME = "config";// 表名
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_IS_FIRST_TIME = "is_first_time";

	public static String getCreateSql() {
		/*
		 * Sql例: CREATE TABLE config (uid INTEGER PRIMARY KEY, is_first_time
		 * INTEGER NOT NULL);
		 */

		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append("(")
				.append(COLUMN_UID).append(" INTEGER PRIMARY KEY, ")
				.append(COLUMN_IS_FIRST_TIME).append(" INTEGER NOT NULL);");
		return sql.toString();
	}

	/**
	 * A uid with no row counts as first time. A stored 1 means true and any other value means
	 * false.
	 */
	public boolean isFirstTime(Context context, long uid) {
		synchronized (sSyncObj) {
			SQLiteDatabase db = getReadableDatabase(context);
			Cursor cursor = db.query(TABLE_NAME,
					new String[] { COLUMN_IS_FIRST_TIME }, COLUMN_UID + "="
							+ uid, null, null, null, null);

			boolean ret;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(COLUMN_IS_FIRST_TIME);
				ret = cursor.getInt(columnIndex) == 1;
			} else {
				ret = true;
			}
			cursor.close();
			db.close();
			return ret;
		}
	}

	/**
	 * Example: setFirstTime(ctx, false, 42) stores uid 42 with 0, so a later isFirstTime(ctx, 42)
	 * returns false.
	 */
	public void setFirstTime(Context context, boolean isFirstTime, long uid) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, uid);
		values.put(COLUMN_IS_FIRST_TIME, isFirstTime ? 1 : 0);
		replace(context, values);
	}

	private long replace(Context context, ContentValues values) {
		synchronized (sSyncObj) {
			SQLiteDatabase db = getWritableDatabase(context);
			// uid is the primary key, so replace swaps out an existing row for the same uid
			// instead of adding a second one.
			long id = db.replace(TABLE_NAME, null, values);
			db.close();

			return id;
		}
	}

}
