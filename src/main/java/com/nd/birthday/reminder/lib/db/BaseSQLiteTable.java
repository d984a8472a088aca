/*
 * Base for table classes: each call opens a database through a new ReminderSQLiteHelper named from
 * the current DataController user, and sSyncObj gives every subclass one shared lock.
 */
package com.nd.birthday.reminder.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.rj.common.login.entity.UserInfo;

public class BaseSQLiteTable {
	/**
	 * Static, so all table subclasses and all their instances synchronize on this same object.
	 */
	protected static final Object sSyncObj = new Object();

	private SQLiteOpenHelper getDatabaseHelper(Context context) {
		DataController controller = DataController.getInstance();
		UserInfo userInfo = controller.getUserInfo();
		return new ReminderSQLiteHelper(context, controller
				.getDatabaseName(controller.getUid(userInfo)));
	}

	protected SQLiteDatabase getReadableDatabase(Context context) {
		return getDatabaseHelper(context).getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase(Context context) {
		return getDatabaseHelper(context).getWritableDatabase();
	}
}
