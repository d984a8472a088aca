/*
 * Reads birthdays from the Android contacts provider, turns them into BirthdayInfoEx reminders and
 * attaches each contact's phone numbers. getContactList first calls getContactsBirthdays, which
 * queries birthday event rows, parses each date with parseBirthday and keys the results by raw
 * contact id. It then queries phone rows for just those ids and merges them into the matching
 * entries. The remind hour and minute from DataController are applied to every entry, and each
 * cursor is closed by the method that opened it.
 */
package com.nd.birthday.reminder.lib.data.datasource;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BirthdayInfoEx;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.PhoneInfo;
import com.nd.birthday.reminder.lib.structure.RemindMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

public class AddressBookDataSource implements BaseDataSource{
	/**
	 * Supplies the content resolver, the resources for phone type labels and the remind time
	 * settings.
	 */
	private Context mCtx = null;
	
	public AddressBookDataSource(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Returns one entry per raw contact whose birthday row has a name and a parsable date, whether
	 * or not it has phones. Entries come in HashMap order, not by name or date, and the list is
	 * empty when no birthday was found.
	 */
	public List<BirthdayInfoEx> getContactList(OnImportProgressListener listener) {
		List<BirthdayInfoEx> bilist = new ArrayList<BirthdayInfoEx>();
		Map<Long, BirthdayInfoEx> mapBirthdays = getContactsBirthdays();
		if (!mapBirthdays.isEmpty()) {
			List<Long> listContactId = new ArrayList<Long>(mapBirthdays.size());
			Set<Entry<Long, BirthdayInfoEx>> sets = mapBirthdays.entrySet();
			Iterator<Entry<Long, BirthdayInfoEx>> iterator = sets.iterator();
			while (iterator.hasNext()) {
				Entry<Long, BirthdayInfoEx> entry = iterator.next();
				listContactId.add(entry.getKey());
			}
			// Each phone gets its own add time: the first row takes the current time and each
			// later row one millisecond more, so three phones read in cursor order get t, t+1 and
			// t+2.
			long addTimeInMillis = Calendar.getInstance().getTimeInMillis();
			Cursor c = getContactsPhonesCursor(listContactId);
			// On a fresh cursor isAfterLast is true only when it holds no rows, so an empty result
			// skips the loop; moveToNext then steps from before the first row.
			if (c != null && !c.isAfterLast()) {
				int id_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
				int type_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
				int number_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int photo_id_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
				while (c.moveToNext()) {
					long id = c.getLong(id_column_index);
					String type = null;
					int phone_type = c.getInt(type_column_index);
					// Custom types keep the user's own label, and built-in types get the localized
					// label from the resources.
					if (phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
						int label_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
						type = c.getString(label_column_index);
					} else {
						type = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(mCtx.getResources(), phone_type, "");
					}
					String number = c.getString(number_column_index);
					long photo_id = c.getLong(photo_id_column_index);
					PhoneInfo pi = new PhoneInfo(type, number, addTimeInMillis);
					addTimeInMillis += 1;
					// The phone query is limited to the ids in the map, so each row finds its
					// entry here. Contact id and photo id are set only from phone rows, so a
					// contact with no phone keeps its defaults.
					BirthdayInfoEx bi = mapBirthdays.get(id);
					bi.addPhone(pi);
					bi.setContactId(id);
					bi.setPhotoId(photo_id);
				}
			}
			if (c != null) {
				c.close();
			}
			sets = mapBirthdays.entrySet();
			iterator = sets.iterator();
			while (iterator.hasNext()) {
				Entry<Long, BirthdayInfoEx> entry = iterator.next();
				bilist.add(entry.getValue());
			}
		}
		return bilist;
	}
	
	/**
	 * Builds a selection such as "raw_contact_id IN(3, 7) AND mimetype = ?" and binds the phone
	 * item type as its argument. getContactList calls this only when birthdays were found, so the
	 * id list is never empty here.
	 */
	private Cursor getContactsPhonesCursor(List<Long> contactId_list) {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] columns = { ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		StringBuffer sb = new StringBuffer();
		sb.append(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
		sb.append(" IN(");
		int len = contactId_list.size();
		for (int i = 0; i < len; ++i) {
			sb.append(contactId_list.get(i));
			if (i != len - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		sb.append(" AND ");
		sb.append(ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?");
		String selection = sb.toString();
		String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
		String sortOrder = null;
		return mCtx.getContentResolver().query(uri, columns, selection, selectionArgs, sortOrder);
	}

	
	/**
	 * @return 从通讯录获取到的所有读过联系人的生日信息
	 */
	private Map<Long, BirthdayInfoEx> getContactsBirthdays() {
		// Keyed by raw contact id; if one contact has several valid birthday rows, the last one
		// read replaces the earlier ones.
		Map<Long, BirthdayInfoEx> mapBirthdays = new HashMap<Long, BirthdayInfoEx>();
		Cursor c = getContactsBirthdaysCursor();
		if (c != null && !c.isAfterLast()) {
			int id_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID);
			int name_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.DISPLAY_NAME);
			int data1_column_index = c.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
			DataController dc = DataController.getInstance();
			int hour = dc.getRemindHour(mCtx);
			int minute = dc.getRemindMinute(mCtx);
			// Rows with no name, or with a date that parseBirthday rejects, are dropped and never
			// reach the map.
			while (c.moveToNext()) {
				String name = c.getString(name_column_index);
				if (name == null) { // skip contacts that has no name
					continue;
				}
				BirthdayInfoEx bi = new BirthdayInfoEx();
				BaseCalendarInfo citBirth = parseBirthday(c.getString(data1_column_index));
				if (citBirth == null) { // skip invalid birthday
					continue;
				}
				bi.setBaseCalendarInfo(citBirth, hour, minute);
				bi.setHasBirthdayInfoFlag(true);
				bi.setTitle(name);
				bi.setRemindMode(new RemindMode(), hour, minute);
				mapBirthdays.put(c.getLong(id_column_index), bi);
			}
		}
		if (c != null) {
			c.close();
		}
		return mapBirthdays;
	}

	/**
	 * @return 从通讯录获取所有联系人生日事件
	 */
	private Cursor getContactsBirthdaysCursor() {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Event.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.START_DATE };
		// Only event rows whose type is the birthday constant are returned, so other events of the
		// contact are left out.
		String selection = ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" +
				ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
		String selectionArgs[] = { ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };
		String sortOrder = null;
		return mCtx.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * @param sBirthday 从通讯录获取到的生日信息
	 * @return 生日信息
	 */
	private BaseCalendarInfo parseBirthday(String sBirthday) {
		// Splitting on "-" and dropping empty parts accepts both forms: "1990-04-17" gives three
		// parts, and a date with no year such as "--04-17" gives ["", "", "04", "17"], which
		// filters down to two.
		String[] arrstr = TextUtils.split(sBirthday, Pattern.compile("-"));
		List<String> listInfo = new ArrayList<String>();
		for (String sInfo : arrstr) { // remove the empty one
			if (!TextUtils.isEmpty(sInfo))
				listInfo.add(sInfo);
		}

		BaseCalendarInfo cit = new NewCalendarInfo();
		MonthInfo mi = new MonthInfo();
		mi.setLeapFlag(false); // leap month is not supported by android contacts
		int count = listInfo.size();
		// Anything but two or three numeric parts that pass isDateValid gives null. A valid result
		// has its month and day set and the leap flag false.
		try {
			if (count == 2) { // 04-17
				// Parts must be numeric; otherwise Integer.valueOf throws NumberFormatException,
				// caught below as an invalid birthday.
				int month = Integer.valueOf(listInfo.get(0));
				int day = Integer.valueOf(listInfo.get(1));
				if (!isDateValid(month, day)) {	// check date is valid
					cit = null;
				} else {
					mi.setMonth(month);
					cit.setMonth(mi);
					cit.setDay(day);
				}
			} else if (count == 3) {
				int year = Integer.valueOf(listInfo.get(0));
				int month = Integer.valueOf(listInfo.get(1));
				int day = Integer.valueOf(listInfo.get(2));
				if (!isDateValid(year, month, day)) { // check date is valid
					cit = null;
				} else {
					// Validation already requires 1900 to 2099, so this only leaves out exactly
					// 1900; a birthday in that year carries no year.
					if (year > 1900) {
						cit.setYear(year);
					}
					mi.setMonth(month);
					cit.setMonth(mi);
					cit.setDay(day);
				}
			} else { // Unknown format
				cit = null;
			}
		} catch (NumberFormatException e) { // a part is no number, as in "1990-04-17T00:00:00"
			cit = null;
		}
		return cit;
	}
	
	/**
	 * 检查给出的月、日组合是否正常合理。（此函数不检查闰二月的情况）
	 * @param month 月份（1-12）
	 * @param day 日(1-29/30/31)
	 * @return true代表日期没有问题
	 */
	private boolean isDateValid(int month, int day) {
		// February allows 29 days because no year is known here, so 2-29 passes and 2-30 fails.
		// Months not listed as 31-day months allow 30.
		if (month < 1 || month > 12)
			return false;
		if (day < 1)
			return false;
		switch(month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			if (day > 31)
				return false;
			break;
		case 2:
			if (day > 29)
				return false;
			break;
		default:
			if (day > 30)
				return false;
			break;
		}
		return true;
	}
	
	/**
	 * 检查给出的年、月、日组合是否合理。
	 * @param year 年份（1900--2099）
	 * @param month 月份（1-12）
	 * @param day 日(1-29/30/31)
	 * @return true代表日期没有问题
	 */
	private boolean isDateValid(int year, int month, int day) {
		// A year outside 1900 to 2099 fails before the month is checked; for example, 1899-05-01
		// is rejected.
		if (year < 1900 || year > 2099)
			return false;
		// February's length comes from the calendar for that year: 2000 gives 29 and 1900 gives
		// 28, so 1900-02-29 fails. clear() removes the current time so that only the given year
		// and month count.
		if (month == 2) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month - 1, 1);
			int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (day < 1 || day > max)
				return false;
		} else {
			// Other months use the year-free check, because their 30 or 31 day limit does not
			// depend on the year.
			return isDateValid(month, day);
		}
		return true;
	}
}
