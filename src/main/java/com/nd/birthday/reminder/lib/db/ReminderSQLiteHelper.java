/*
 * Opens or creates a reminder database under the given name, creates the remind and config tables
 * on first use, and migrates older schemas in onUpgrade.
 */
package com.nd.birthday.reminder.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 提醒数据库（每个账号一个库）。版本2在提醒表中加了头像列。
 */
public class ReminderSQLiteHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;

	public ReminderSQLiteHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableRemind.getCreateSql());
		db.execSQL(TableConfig.getCreateSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本1升级到2：增加头像列
		if (oldVersion < 2) {
			db.execSQL(TableRemind.upgrade1To2());
		}
	}
}
