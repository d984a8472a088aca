/*
 * Stores reminder records in the SQLite table remind and keeps them in step with a remote service
 * through JSON posts. Reads go through getRemindItemsHelper, which turns each row into a
 * RemindInfo with cursorToItem and fills festival rows from FestivalHelper. Outside sync, it also
 * adds a second entry for each double-calendar item. Local writes (insert, update, delete,
 * updatePortrait) set sync_flag to 1, and delete only marks state_flag as -1. sync first downloads
 * rows newer than the largest stored version_time, then uploads every row still flagged. Database
 * access is wrapped in the shared lock sSyncObj.
 */
package com.nd.birthday.reminder.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;
import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table wrapper over BaseSQLiteTable; its schema text comes from getCreateSql and upgrade1To2, and
 * instance methods open the database on each call through getReadableDatabase or
 * getWritableDatabase.
 */
public class TableRemind extends BaseSQLiteTable {
    // 同步加密Key
    private static final String SYNC_KEY = "SYNC_KEY_PLACEHOLDER";

    // 同步请求失败重试次数
	private static final int SYNC_RETRY_TIMES = 2;

	/**
	 * Name shared by every query here and by the CREATE and ALTER statements.
	 */
	private static final String TABLE_NAME = "remind";

    // 标识符
    private static final String COLUMN_GUID = "guid";

    // 标识是否启用
    private static final String COLUMN_ENABLE = "enable";

    // 文字说明
    private static final String COLUMN_TITLE = "title";

    // 提醒类型
    private static final String COLUMN_TYPE = "type";

    // 日历类型
    private static final String COLUMN_CALENDAR_TYPE = "calendar_type";

    // 年份
    private static final String COLUMN_YEAR = "year";

    // 月份
    private static final String COLUMN_MONTH = "month";

    // 是否为闰月，闰月为1， 非闰月为0
    private static final String COLUMN_LEAP_MONTH = "leap_month";

    // 日
    private static final String COLUMN_DAY = "day";

    // 提醒方式描述字符串
    private static final String COLUMN_REMIND_MODE = "remind_mode";

    // 备注
    private static final String COLUMN_REMARK = "remark";

    // 扩展信息
    private static final String COLUMN_EXTRA = "extra";

    // 状态标志
    private static final String COLUMN_STATE_FLAG = "state_flag";

    // 是否需要同步标志
    private static final String COLUMN_SYNC_FLAG = "sync_flag";

    // 版本时间
    private static final String COLUMN_VERSION_TIME = "version_time";

	// 头像
	private static final String	COLUMN_PORTRAIT = "portrait";

    /**
     * Builds the full current schema with the portrait column included, so a freshly created table
     * needs no upgrade1To2. guid is the primary key that replace() uses to overwrite rows.
     * state_flag and sync_flag default to 1, so a row inserted without them counts as live and
     * pending upload.
     */
    public static String getCreateSql(){
        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
        .append(COLUMN_GUID).append(" TEXT PRIMARY KEY, ")
        .append(COLUMN_ENABLE).append(" INTEGER NOT NULL, ")
        .append(COLUMN_TITLE).append(" TEXT NOT NULL, ")
        .append(COLUMN_TYPE).append(" INTEGER NOT NULL, ")
        .append(COLUMN_CALENDAR_TYPE).append(" INTEGER NOT NULL, ")
        .append(COLUMN_YEAR).append(" INTEGER NOT NULL, ")
        .append(COLUMN_MONTH).append(" INTEGER NOT NULL, ")
        .append(COLUMN_LEAP_MONTH).append(" INTEGER NOT NULL, ")
        .append(COLUMN_DAY).append(" INTEGER NOT NULL, ")
        .append(COLUMN_REMIND_MODE).append(" TEXT, ")
        .append(COLUMN_REMARK).append(" TEXT, ")
        .append(COLUMN_EXTRA).append(" TEXT, ")
        .append(COLUMN_STATE_FLAG).append(" INTEGER NOT NULL DEFAULT 1, ")
        .append(COLUMN_SYNC_FLAG).append(" INTEGER NOT NULL DEFAULT 1, ")
        .append(COLUMN_VERSION_TIME).append(" INTEGER NOT NULL DEFAULT 0, ")
		.append(COLUMN_PORTRAIT).append(" BLOB);");

        return sb.toString();
    }

    /**
     * Returns every row not soft-deleted (state_flag -1), ordered by Utils.sRemindInfoCmp.
     * Double-calendar items appear twice because the helper is called with isForSync false. 10 is
     * only the initial capacity; the queue grows as needed.
     */
    public PriorityBlockingQueue<RemindInfo> getAllRemindItems(Context context) {
        PriorityBlockingQueue<RemindInfo> queue = new PriorityBlockingQueue<>(10, Utils.sRemindInfoCmp);

		List<RemindInfo> list = getRemindItemsHelper(context, COLUMN_STATE_FLAG + " <> -1", false);

		for (RemindInfo remindInfo : list) {
			queue.add(remindInfo);
    }

		return queue;
	}

	/**
	 * Runs the query under sSyncObj and converts rows with cursorToItem, dropping rows whose type
	 * or calendar type Utils cannot build. The reminder hour and minute are read once from
	 * DataController and passed to every conversion, so all items share them. isForSync true
	 * suppresses the extra calendar copy, so each row is uploaded only once.
	 */
	private List<RemindInfo> getRemindItemsHelper(Context context, String selection, boolean isForSync) {
		List<RemindInfo> list = new ArrayList<>();
		DataController ctrl = DataController.getInstance();

		int hh = ctrl.getRemindHour(context);
		int mm = ctrl.getRemindMinute(context);

        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getReadableDatabase(context);

			Cursor cursor = dataBase.query(TABLE_NAME, null, selection, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
					RemindInfo info = cursorToItem(cursor, hh, mm);

					if (info != null) {
						// Type 2 rows are stored with zero dates and an empty title (see
						// putValues), so the title and date are rebuilt from the festival that the
						// guid maps to.
						if (info.getType() == 2) {
							// 设置标准节日的文字说明
							FestivalHelper.FESTIVAL festivalType = FestivalHelper.Guid2FestivalType(info.getGuid());
							RemindInfo festivalInfo = FestivalHelper.getRemindInfo(festivalType,
									hh, mm);

							info.setTitle(festivalInfo.getTitle());

							// 更新日历信息
							info.setBaseCalendarInfo(festivalInfo.getBaseCalendarInfo(), hh, mm);
						}

						list.add(info);

						// Example: a row with calendar_type 3 yields two entries with the same
						// guid. The first is in calendar type 1 as stored; the second comes after
						// changeCalendarType. Callers must not treat guid as unique in this list.
						if (!isForSync && info.isDoubleCalendar()) {
							// 同步时不需要获取双历
							String guid = info.getGuid();
							info = info.cloneObj();
							// 双历副本沿用原来的guid
							info.setGuid(guid);
							info.changeCalendarType(hh, mm);

							list.add(info);
						}
					}

                    cursor.moveToNext();
                }
            }

			// The cursor and the database are both released before the lock is left.
			cursor.close();

            dataBase.close();
        }

		return list;
	}

    /**
     * Returns null when Utils has no RemindInfo for the stored type or no calendar for the
     * calendar type, and the caller skips such rows. Column indexes are looked up by name each
     * time, so the column order in the table does not matter.
     */
    private RemindInfo cursorToItem(Cursor cursor, int remindHour, int remindMinute) {
        int index = cursor.getColumnIndex(COLUMN_TYPE);

        int type = cursor.getInt(index);

		RemindInfo ret = Utils.createRemindInfo(type);

		if (ret == null) {
			return null;
		}

        index = cursor.getColumnIndex(COLUMN_CALENDAR_TYPE);

		int calendarType = cursor.getInt(index);
		// 双历按日历类型1读取
		boolean isDoubleCalendar = calendarType == 3;
		if (isDoubleCalendar) {
			calendarType = 1;
		}

		ret.setIsDoubleCalendar(isDoubleCalendar);

		BaseCalendarInfo baseCalendarInfo = Utils.createCalendarType(calendarType);

		if (baseCalendarInfo == null) {
			return null;
		}

        index = cursor.getColumnIndex(COLUMN_YEAR);

		baseCalendarInfo.setYear(cursor.getInt(index));

        MonthInfo monthInfo = new MonthInfo();

        index = cursor.getColumnIndex(COLUMN_MONTH);

		monthInfo.setMonth(cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_LEAP_MONTH);

		monthInfo.setLeapFlag(cursor.getInt(index) != 0);

		baseCalendarInfo.setMonth(monthInfo);

        index = cursor.getColumnIndex(COLUMN_DAY);

		baseCalendarInfo.setDay(cursor.getInt(index));

		// Must run before getMonth and getDay below, which read through the calendar info set
		// here.
		ret.setBaseCalendarInfo(baseCalendarInfo, remindHour, remindMinute);

        index = cursor.getColumnIndex(COLUMN_GUID);

		ret.setGuid(cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_ENABLE);

		ret.setEnable(cursor.getInt(index) != 0);

        index = cursor.getColumnIndex(COLUMN_TITLE);

		ret.setTitle(cursor.getString(index));

		// A month or day of 0, as stored for festival rows, clears the flag; for example, month 5
		// with day 0 gives false.
		boolean hasBirthdayInfoFlag = ret.getMonth().getMonth() != 0 && ret.getDay() != 0;

		ret.setHasBirthdayInfoFlag(hasBirthdayInfoFlag);

        index = cursor.getColumnIndex(COLUMN_REMIND_MODE);

		ret.initRemindMode(cursor.getString(index), remindHour, remindMinute);

        index = cursor.getColumnIndex(COLUMN_REMARK);

		ret.setRemark(cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_EXTRA);

		ret.setExtra(cursor.getString(index));

        index = cursor.getColumnIndex(COLUMN_STATE_FLAG);

		ret.setStateFlag(cursor.getInt(index));

        index = cursor.getColumnIndex(COLUMN_VERSION_TIME);

		ret.setVersionTime(cursor.getLong(index));

		return ret;
	}

    /**
     * replace() deletes any row with the same guid and inserts a new one. Because getInsertValues
     * sets neither version_time nor portrait, a replaced row falls back to version_time 0 and a
     * null portrait. Returns the new row id, or -1 on failure.
     */
    public long insert(Context context, RemindInfo item){
        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getWritableDatabase(context);

			long ret = dataBase.replace(TABLE_NAME, null, getInsertValues(item));

            dataBase.close();

			return ret;
		}
	}

	/**
	 * Holds the same values as putValues plus the guid key; update() leaves guid out because it
	 * matches rows on it instead.
	 */
	private ContentValues getInsertValues(RemindInfo item) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(COLUMN_GUID, item.getGuid());

		putValues(contentValues, item);

		return contentValues;
	}

	/**
	 * Always writes state_flag 1 and sync_flag 1. Any insert or update therefore makes the row
	 * live again, even one soft-deleted by delete(), and queues it for upload.
	 */
	private void putValues(ContentValues contentValues, RemindInfo item) {
		BaseCalendarInfo calendarInfo;
		int year;
		MonthInfo month;
		int day;
		int month_i;
		int leapFlag_i;
		String title;

		// Festival rows keep only type, guid, flags, mode, remark and extra; getRemindItemsHelper
		// restores their title and date from FestivalHelper.
		if (item.getType() == 2) {
			// 节日的区别就是类型不同，数值都是0
			month_i = year = leapFlag_i = day = 0;
			title = "";
		} else {

			calendarInfo = item.getBaseCalendarInfo();

			// Converts on a clone so the caller's item keeps its lunar date. Storing one fixed
			// form lets cursorToItem read calendar_type 3 rows as type 1.
			if (item.isDoubleCalendar() && calendarInfo.isLunarCalendar()) {
				// 转换成对应的公历时间，用于存储
				BaseCalendarInfo calendarInfoSolar = calendarInfo.cloneObj();

				calendarInfo = calendarInfoSolar.changeCalendarType();

				year = calendarInfo.getYear();
				month = calendarInfo.getMonth();
				day = calendarInfo.getDay();
			} else {
				year = item.getYear();
				month = item.getMonth();
				day = item.getDay();
			}

			month_i = month.getMonth();
			leapFlag_i = month.getLeapFlag() ? 1 : 0;
			title = item.getTitle();
		}

		contentValues.put(COLUMN_YEAR, year);
		contentValues.put(COLUMN_MONTH, month_i);
		contentValues.put(COLUMN_LEAP_MONTH, leapFlag_i);
		contentValues.put(COLUMN_DAY, day);
		contentValues.put(COLUMN_TITLE, title);
		contentValues.put(COLUMN_CALENDAR_TYPE, item.getCalendarType());
		contentValues.put(COLUMN_ENABLE, item.isEnable() ? 1 : 0);
		contentValues.put(COLUMN_TYPE, item.getType());
		contentValues.put(COLUMN_REMIND_MODE, item.getRemindModeText());
		contentValues.put(COLUMN_REMARK, item.getRemark());
		contentValues.put(COLUMN_EXTRA, item.getExtra());
		contentValues.put(COLUMN_STATE_FLAG, 1);
		contentValues.put(COLUMN_SYNC_FLAG, 1);
    }

    /**
     * All rows are written in one transaction. If any replace throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the whole batch back. The same replace rules as the
     * single-item insert apply to each row.
     */
    public void insert(Context context, List<RemindInfo> data) {
        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getWritableDatabase(context);

            dataBase.beginTransaction();

            try {
				for (RemindInfo item : data) {
					ContentValues contentValues = getInsertValues(item);

					dataBase.replace(TABLE_NAME, null, contentValues);
                }

                dataBase.setTransactionSuccessful();
            }
            finally {
                dataBase.endTransaction();
                dataBase.close();
            }
		}
	}

	/**
	 * Matches rows by guid; an item whose guid has no row changes nothing. Unlike replace, update
	 * touches only the given columns, so version_time and portrait keep their values.
	 */
	public void update(Context context, List<RemindInfo> data) {
		ContentValues contentValues;

        synchronized (sSyncObj) {
			SQLiteDatabase dataBase = getWritableDatabase(context);

			dataBase.beginTransaction();

            try {
				for (RemindInfo item : data) {
					contentValues = new ContentValues();

					putValues(contentValues, item);

					String whereClause = COLUMN_GUID + "= ?";

					// String.valueOf turns a null guid into the text "null" rather than SQL NULL.
					dataBase.update(TABLE_NAME, contentValues, whereClause, new String[]{String.valueOf(item.getGuid())});
				}

				dataBase.setTransactionSuccessful();
            }
            finally {
				dataBase.endTransaction();
                dataBase.close();
            }
		}
	}

	/**
	 * One ContentValues serves every row, since only the two flags change. The rows stay in the
	 * table, so the next upload can send state_flag -1 to the server, while getAllRemindItems
	 * filters them out.
	 */
	public void delete(Context context, List<RemindInfo> data) {
		ContentValues contentValues = new ContentValues();

		// 仅仅是标记删除标志，并没真正删除
        contentValues.put(COLUMN_STATE_FLAG, -1);

        // 表示需要同步
		contentValues.put(COLUMN_SYNC_FLAG, 1);

        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getWritableDatabase(context);

			dataBase.beginTransaction();

            try {
				for (RemindInfo item : data) {
					String whereClause = COLUMN_GUID + "= ?";

					dataBase.update(TABLE_NAME, contentValues, whereClause, new String[]{String.valueOf(item.getGuid())});
				}

				dataBase.setTransactionSuccessful();
            }
            finally {
				dataBase.endTransaction();
                dataBase.close();
            }
		}
	}

	/**
	 * Download runs first, so its merged rows raise the largest version_time before uploadData
	 * builds its own query. A failed download skips the upload and returns false.
	 */
	public boolean sync(Context context) {
		// 下载最新数据
		boolean ret = downloadData(context, null);
		// 上传本地更新数据
		if (ret) {
			ret = uploadData(context);
		}
        return ret;
    }

    /**
     * Returns null when MD5 is unavailable, no user is logged in, or building the JSON fails;
     * callers then treat the sync step as failed. The maxver sent is the largest local
     * version_time, so the server is asked only for newer rows.
     */
    private JSONObject getQueryJson(Context context) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        DataController controller = DataController.getInstance();

        UserInfo userInfo = controller.getUserInfo();

		if (userInfo == null) {
			return null;
		}

        long uid = userInfo.getUapUid();
        long version = getSyncVersion(context);

        // 校验码：uid|version|key 的MD5
        String str = uid + "|" + version + "|" + SYNC_KEY;

		// getBytes encodes the text with the platform default charset.
		byte[] digest = md.digest(str.getBytes());
        StringBuilder sb = new StringBuilder();

        // Integer.toHexString sign-extends bytes: -128 gives ffffff80, trimmed to 80, while 5
        // gives 5, padded to 05. Each byte therefore becomes exactly two hex digits, and the
        // 16-byte digest becomes 32 characters.
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(digest[i]);
            int len = hex.length();
            if (len < 2) {
				hex = '0' + hex;
            } else if (len > 2) {
                hex = hex.substring(len - 2);
            }
            sb.append(hex);
        }

		JSONObject jsonQuery = new JSONObject();

		try {
			jsonQuery.put("uid", uid);
			jsonQuery.put("maxver", version);

			jsonQuery.put("chkcode", sb.toString());
		} catch (JSONException ignored) {
            return null;
        }

        return jsonQuery;
    }

	/**
	 * The MAX query always returns exactly one row, whose value is SQL NULL when the table is
	 * empty.
	 */
	private long getSyncVersion(Context context) {
        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getReadableDatabase(context);

			long ret = 0;
			String query = String.format("SELECT MAX(%s) FROM %s", COLUMN_VERSION_TIME, TABLE_NAME);

			Cursor cursor = dataBase.rawQuery(query, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
				ret = cursor.getLong(0);
            }

            cursor.close();
            dataBase.close();

			return ret;
        }
    }

	/**
	 * With data null, the downloaded items are merged into the table. With a non-null array, they
	 * are only appended to it and nothing is written, leaving the merge to the caller. Returns
	 * false when no query could be built, the post returned nothing, downlist is missing, or an
	 * item cannot be copied.
	 */
	public boolean downloadData(Context context, JSONArray data) {
        boolean ret = false;

		JSONObject jsonQuery = getQueryJson(context);

        if (jsonQuery != null) {
            String responseContent = doPost(context, jsonQuery, "remindquery", SYNC_RETRY_TIMES);

            if (responseContent != null) {
                // 响应无法解析时沿用查询对象
                JSONObject jsonResponse = jsonQuery;

                try {
                    jsonResponse = new JSONObject(responseContent);
                } catch (JSONException ignored) {
                }

                // optInt yields 0 for a missing key. A reply without downcount therefore returns
                // true with nothing downloaded, and so does an unparsable reply, since the query
                // object has no such key.
                int downcount = jsonResponse.optInt("downcount");

				if (downcount == 0) {
                    ret = true;
				} else {
					JSONArray downlist;
					try {
						downlist = jsonResponse.getJSONArray("downlist");
					} catch (JSONException ignored) {
						return false;
					}

					if (data != null) {
						int len = downlist.length();

						for (int i = 0; i < len; ++i) {
							try {
								data.put(downlist.get(i));
							} catch (JSONException ignored) {
								return false;
							}
						}
					}

					if (data == null) {
						MergeDownloadData(context, downlist);
					}

					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Posts the JSON to the server base (the system property reminder.server, else a built-in
	 * default) plus the method name, with the session id as sid. Returns the body text, or null
	 * when there is no user or the transport or read fails. A non-200 status with tries left
	 * re-logs the user and recurses with one try fewer.
	 */
	private String doPost(Context context, JSONObject jsonQuery, String method, int nTryTimes) {
		DataController controller = DataController.getInstance();
		UserInfo userInfo = controller.getUserInfo();

		if (userInfo == null) {
			return null;
		}

		StringEntity stringEntity;
		try {
			stringEntity = new StringEntity(jsonQuery.toString(), "UTF-8");
		} catch (UnsupportedCharsetException ignored) {
			return null;
		}
		stringEntity.setContentEncoding(new BasicHeader("Content-Type",
			"application/json"));
		stringEntity.setContentEncoding(new BasicHeader("Content-Encoding",
			"UTF-8"));

		String uri = System.getProperty("reminder.server", "https://api.example/") + method + "?sid=" + userInfo.getSessionId();

		HttpPost httpPost = new HttpPost(uri);
		httpPost.setEntity(stringEntity);

		// A fresh client is created per call, and every path out, including the recursive one,
		// closes it.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("nd.rj.birthday");

		HttpResponse response;

		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			httpClient.close();
			return null;
		} catch (IOException ignored) {
			httpClient.close();
			return null;
		}

		String responseContent;

		try {
			// Trace with SYNC_RETRY_TIMES 2: a 500 at 2 tries leads to a login and a call with 1,
			// and another 500 leads to a login and a call with 0. That third reply's body is
			// returned even if its status is not 200.
			if (nTryTimes > 0 && response.getStatusLine().getStatusCode() != 200) {
				// 请求失败时重新登录后重试
				NdLoginplatform.getInstance(0).loginForUser(context, userInfo, new NdMiscCallbackListener.IProcessListener() {
					@Override
					public void onFinishLoginProcess(UserInfo userInfo) {
					}

					@Override
					public void onBeforeFinishLoginProcess(UserInfo userInfo) {
					}
				});

				responseContent = doPost(context, jsonQuery, method, nTryTimes - 1);
			} else {
				responseContent = EntityUtils.toString(response.getEntity());
			}
		} catch (ParseException e) {
			return null;
		} catch (IOException ignored) {
			return null;
		} finally {
			httpClient.close();
		}

		return responseContent;
	}

    /**
     * Sends every row with sync_flag 1 as uplist to remindsync, then merges the downlist the
     * server returns. When no rows are pending, it returns true without any network call. Unlike
     * downloadData, the reply must parse and contain both downcount and downlist, and a downcount
     * of 0 returns false.
     */
    private boolean uploadData(Context context) {
        boolean ret = false;

		JSONObject jsonQuery = getQueryJson(context);

		if (jsonQuery != null) {
			JSONArray uplist = getSyncRemindItems(context);

			if (uplist.length() == 0) {
				ret = true;
			} else {
				try {
					jsonQuery.put("uplist", uplist);
				} catch (JSONException e) {
					return false;
				}

				String responseContent = doPost(context, jsonQuery, "remindsync", SYNC_RETRY_TIMES);

                if (responseContent != null) {
					JSONObject  jsonResponse;
					int downcount;
					JSONArray downlist;

					try{
						jsonResponse = new JSONObject(responseContent);
						downcount = jsonResponse.getInt("downcount");
						downlist = jsonResponse.getJSONArray("downlist");

						if (downcount == 0) {
							return false;
						}
					} catch (JSONException ignored){
						return false;
					}

					MergeDownloadData(context, downlist);
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Each downlist object replaces the local row with the same guid, all within one transaction.
	 * Entries that are not objects or lack a required field are skipped rather than failing the
	 * batch. Merged rows carry sync_flag 0, so they are not uploaded back.
	 */
	public void MergeDownloadData(Context context, JSONArray downlist) {
		ContentValues values;

        synchronized (sSyncObj) {
            SQLiteDatabase dataBase = getWritableDatabase(context);

			// 事务
            dataBase.beginTransaction();

            try {
				for (int i = 0, len = downlist.length(); i < len; ++i) {
					JSONObject item;

					try {
						item = downlist.getJSONObject(i);
					} catch (JSONException ignored){
						continue;
					}

					values = getSyncMergeValues(item);

					if (values != null) {
						// Removes a local row that DataController reports as the same reminder,
						// using the guid it writes into sb, before the replace inserts the server
						// copy.
						deleteIfItemExist(dataBase, values);

                        dataBase.replace(TABLE_NAME, null, values);
					}
				}

                dataBase.setTransactionSuccessful();
            }
            finally {
                dataBase.endTransaction();
                dataBase.close();
            }
		}
	}

	/**
	 * Maps server keys to columns; any missing key throws JSONException and yields null, so the
	 * item is skipped. Example: irecid becomes guid and ioption becomes state_flag, so a
	 * server-side -1 arrives as a soft-deleted row.
	 */
	private ContentValues getSyncMergeValues(JSONObject item) {
        if (item == null) {
            return null;
        }

        ContentValues ret = new ContentValues();

		try {
			ret.put(COLUMN_GUID, item.getString("irecid"));
			ret.put(COLUMN_ENABLE, item.getInt("ienable"));
			ret.put(COLUMN_TITLE, item.getString("smdtitle"));
			ret.put(COLUMN_TYPE, item.getInt("imdtype"));
			ret.put(COLUMN_CALENDAR_TYPE, item.getInt("idatetype"));
			ret.put(COLUMN_YEAR, item.getInt("iyear"));
			ret.put(COLUMN_MONTH, item.getInt("imonth"));
			ret.put(COLUMN_LEAP_MONTH, item.getInt("irunyue"));
			ret.put(COLUMN_DAY, item.getInt("iday"));
			ret.put(COLUMN_REMIND_MODE, item.getString("smdinfo"));
			ret.put(COLUMN_REMARK, item.getString("smemo"));
			ret.put(COLUMN_EXTRA, item.getString("sexinfo"));
			ret.put(COLUMN_STATE_FLAG, item.getInt("ioption"));
			ret.put(COLUMN_SYNC_FLAG, 0);
			ret.put(COLUMN_VERSION_TIME, item.getLong("vertime"));

			// 头像设置
			if (item.has("portrait")) {
				String portrait = item.getString("portrait");
				if (TextUtils.isEmpty(portrait)) {
					ret.putNull(COLUMN_PORTRAIT);
				} else {
					byte[] bytes = Base64.decode(portrait, Base64.DEFAULT);
					if (bytes == null) {
						ret.putNull(COLUMN_PORTRAIT);
					} else {
						ret.put(COLUMN_PORTRAIT, bytes);
					}
				}
			} else {
				ret.putNull(COLUMN_PORTRAIT);
			}

		} catch (JSONException e) {
			return null;
		}

        return ret;
    }

	/**
	 * Called with isForSync true, so double-calendar items are sent only once. Items lacking
	 * calendar info or a month are skipped, as is any item whose JSON building throws. A year that
	 * is not set is sent as 0, and null strings are sent as empty text.
	 */
	private JSONArray getSyncRemindItems(Context context) {
		JSONArray ret = new JSONArray();

		List<RemindInfo> list = getRemindItemsHelper(context, COLUMN_SYNC_FLAG + " = 1", true);

		for (RemindInfo item : list) {
			BaseCalendarInfo baseCalendarInfo = item.getBaseCalendarInfo();

			if (baseCalendarInfo == null) {
				continue;
			}

			MonthInfo month = baseCalendarInfo.getMonth();

			if (month == null) {
				continue;
			}

			JSONObject jsonItem = new JSONObject();

			try {
				String id;

				id = item.getGuid();

				jsonItem.put("irecid", id);
				jsonItem.put("ioption", item.getStateFlag());
				jsonItem.put("imdtype", item.getType());
				jsonItem.put("idatetype", item.getCalendarType());
				jsonItem.put("iyear", baseCalendarInfo.isYearSet() ? baseCalendarInfo.getYear() : 0);
				jsonItem.put("imonth", month.getMonth());
				jsonItem.put("iday", baseCalendarInfo.getDay());
				jsonItem.put("irunyue", month.getLeapFlag() ? 1 : 0);
				jsonItem.put("smdtitle", ensureNotNull(item.getTitle()));
				jsonItem.put("smemo", ensureNotNull(item.getRemark()));
				jsonItem.put("ienable", item.isEnable() ? 1 : 0);
				jsonItem.put("sexinfo", ensureNotNull(item.getExtra()));
				jsonItem.put("vertime", item.getVersionTime());

				// 头像设置
				byte[] bytes = getPortraitById(context, id);
				String portrait = null;

				if (bytes != null) {
					portrait = Base64.encodeToString(bytes, Base64.DEFAULT);
				}

				if (portrait == null) {
					// 给一个空字符串!
					portrait = "";
				}

				jsonItem.put("portrait", portrait);

				RemindMode remindMode = item.getRemindMode();

				jsonItem.put("smdinfo", remindMode == null ? "" : ensureNotNull(remindMode.toString()));

				ret.put(jsonItem);
			} catch (JSONException ignored) {
			}
		}

		return ret;
	}

	/**
	 * Makes text fields reach the server as empty strings rather than being dropped or sent as
	 * null.
	 */
	private String ensureNotNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Rebuilds a RemindInfo from the merge values so DataController.isReminItemExist can compare
	 * it with existing reminders. When it reports a match, it fills sb with the guid of the row to
	 * delete. An unknown type or calendar type skips the check entirely, and the 0,0 time serves
	 * only this comparison.
	 */
	private void deleteIfItemExist(SQLiteDatabase db, ContentValues values) {
		int type = values.getAsInteger(COLUMN_TYPE);
		RemindInfo info = Utils.createRemindInfo(type);

		if (info != null) {
			int calendarType = values.getAsInteger(COLUMN_CALENDAR_TYPE);
			BaseCalendarInfo calendarInfo = Utils.createCalendarType(calendarType);

			if (calendarInfo != null) {
				int year = values.getAsInteger(COLUMN_YEAR);
				int month = values.getAsInteger(COLUMN_MONTH);
				boolean leapFlag = values.getAsInteger(COLUMN_LEAP_MONTH) != 0;
				int day = values.getAsInteger(COLUMN_DAY);

				calendarInfo.setHasBirthdayInfoFlag(true);
				calendarInfo.setYear(year);

				MonthInfo monthInfo = new MonthInfo();

				monthInfo.setMonth(month);
				monthInfo.setLeapFlag(leapFlag);

				calendarInfo.setMonth(monthInfo);
				calendarInfo.setDay(day);

				info.setBaseCalendarInfo(calendarInfo, 0, 0);

				String guid = values.getAsString(COLUMN_GUID);

				info.setGuid(guid);

				String title = values.getAsString(COLUMN_TITLE);

				info.setTitle(title);

				StringBuilder sb = new StringBuilder();
				DataController dataController = DataController.getInstance();

				if (dataController.isReminItemExist(info, sb)) {
					String where = COLUMN_GUID + "= ?";

					db.delete(TABLE_NAME, where, new String[]{sb.toString()});
				}
			}
        }
    }

	/**
	 * Static so it can run without an instance. It opens the default account's database by the
	 * name DataController gives, then deletes every reminder row while keeping the table itself.
	 */
	public static void deleteDefaultAccountDatabase(Context context) {
        synchronized (sSyncObj) {
			DataController controller = DataController.getInstance();

            SQLiteOpenHelper helper = new ReminderSQLiteHelper(context, controller.getDefaultAccountDatabaseName());

            SQLiteDatabase dataBase = helper.getWritableDatabase();

            dataBase.delete(TABLE_NAME, null, null);

            dataBase.close();
        }
    }

	// 更新提醒项头像信息
	public void updatePortrait(Context context, String guid, byte[] portrait) {
		// Setting sync_flag makes the new portrait upload on the next sync, and a null portrait
		// clears the column.
		ContentValues contentValues = new ContentValues();

		// 表示需要同步
		contentValues.put(COLUMN_SYNC_FLAG, 1);

		if (portrait == null) {
			contentValues.putNull(COLUMN_PORTRAIT);
		} else {
			contentValues.put(COLUMN_PORTRAIT, portrait);
		}

		synchronized (sSyncObj) {
			SQLiteDatabase dataBase = getWritableDatabase(context);

			dataBase.update(TABLE_NAME, contentValues, COLUMN_GUID + "= ?", new String[]{guid});
		}
	}

	/**
	 * Returns the portrait blob of the row with this guid, or null when no row has that guid.
	 */
	public byte[] getPortraitById(Context context, String guid) {
		synchronized (sSyncObj) {
			SQLiteDatabase dataBase = getReadableDatabase(context);

			byte[] ret = TableRemind.getPortraitHelper(context, dataBase, guid);

			dataBase.close();

			return ret;
		}
	}

	/**
	 * Reads from the default account's database file instead of the current one, through a helper
	 * opened by name.
	 */
	public static byte[] getPortraitByIdFromDefaultAccount(Context context, String guid) {
		synchronized (sSyncObj) {
			// 获取默认的数据文件中的提醒头像
			DataController controller = DataController.getInstance();

			SQLiteOpenHelper helper = new ReminderSQLiteHelper(context, controller.getDefaultAccountDatabaseName());

			SQLiteDatabase dataBase = helper.getWritableDatabase();

			byte[] ret = TableRemind.getPortraitHelper(context, dataBase, guid);

			dataBase.close();

			return ret;
		}
	}

	/**
	 * Queries only the portrait column, matched by guid, and takes the first row; the caller owns
	 * db and closes it.
	 */
	private static byte[] getPortraitHelper(Context context, SQLiteDatabase db, String guid) {
		byte[] ret = null;
		String selection = COLUMN_GUID + " = ?";
		String[] selectionArgs = new String[]{guid};

		Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_PORTRAIT}, selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(COLUMN_PORTRAIT);
			ret = cursor.getBlob(index);
		}

		cursor.close();

		return ret;
	}

	/**
	 * ALTER statement that adds the nullable portrait blob column to a version-1 table, leaving
	 * NULL in the existing rows.
	 */
	public static String upgrade1To2() {
		StringBuffer sb = new StringBuffer();

		sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(COLUMN_PORTRAIT).append(" BLOB");

		return sb.toString();
	}
}
