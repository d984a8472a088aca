/*
 * Birthday reminder, type 1, that keeps gender and phone numbers as JSON in the inherited mExtra
 * string under sex and phone. Each accessor parses mExtra again through getExtraObj, and each
 * writer serializes the whole object back. Date work goes to the BaseCalendarInfo in
 * mCalendarInfo.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayInfo extends RemindInfo {
	private static final String GENDER = "sex";
	private static final String PHONE = "phone";

	@Override
	public int getType() {
		return 1;
	}

	// 0-未知 1-男 2-女
	public int getGender() {
		// A missing or unparsable extra, a missing key, and any value outside 0 to 2 all yield 0.
		JSONObject obj = getExtraObj();
		int gender;
		if (obj == null) {
			gender = 0;
		} else {
			try {
				gender = obj.getInt(GENDER);
				gender = modifyGender(gender);
			} catch (JSONException e) {
				gender = 0;
			}
		}

		return gender;
	}

	private boolean isGenderValid(int gender) {
		return gender == 0 || gender == 1 || gender == 2;
	}

	private int modifyGender(int gender) {
		return !isGenderValid(gender) ? 0 : gender;
	}

	/**
	 * Returns null for both empty and unparsable mExtra, so callers cannot tell the two apart.
	 */
	private JSONObject getExtraObj() {
		JSONObject object;
		if (TextUtils.isEmpty(mExtra)) {
			object = null;
		} else {
			object = null;
			try {
				object = new JSONObject(mExtra);
			} catch (JSONException e) {
			}
		}

		return object;
	}

	public void setGender(int gender) {
		gender = modifyGender(gender);
		// If mExtra does not parse, a new object is started, and the old text is replaced by one
		// holding only the gender.
		JSONObject obj = getExtraObj();
		if (obj == null) {
			obj = new JSONObject();
		}

		try {
			obj.put(GENDER, gender);
			mExtra = obj.toString();
		} catch (JSONException e) {
		}
	}

	public void addPhone(PhoneInfo item) {
		JSONArray array;
		JSONObject obj = getExtraObj();
		if (obj == null) {
			obj = new JSONObject();
			array = null;
		} else {
			try {
				array = obj.getJSONArray(PHONE);
			} catch (JSONException e) {
				array = null;
			}
		}

		// The new array is put into obj before the phone is added, and obj holds the same array
		// reference, so the added item appears in the serialized extra.
		if (array == null) {
			array = new JSONArray();
			try {
				obj.put(PHONE, array);
			} catch (JSONException e) {
			}
		}

		array.put(item.toJson());
		mExtra = obj.toString();
	}

	/**
	 * Parsing stops at the first JSON error and keeps the phones read so far. The list is sorted
	 * by PhoneInfo's ordering and is empty, not null, when nothing is stored.
	 */
	public List<PhoneInfo> getPhoneList() {
		List<PhoneInfo> list = new ArrayList<PhoneInfo>();
		JSONObject obj = getExtraObj();
		if (obj != null) {
			try {
				JSONArray array = obj.getJSONArray(PHONE);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject temp = array.getJSONObject(i);
					PhoneInfo item = new PhoneInfo();
					item.parseJson(temp);
					list.add(item);
				}
			} catch (JSONException e) {
			}
		}

		Collections.sort(list);

		return list;
	}

	@Override
	public String getListItemStr(Calendar cNextReminderDay) {
		StringBuilder sb = new StringBuilder(
				super.getListItemStr(cNextReminderDay));

		if (mCalendarInfo.isYearSet()) {
			sb.append("  后");
			// getAgeStr(1) gives the age reached at the coming birthday, shown after 后.
			sb.append(mCalendarInfo.getAgeStr(1));
			sb.append("  ");
			sb.append(mCalendarInfo.getAnimalSign());
		}

		return sb.toString();
	}

	@Override
	protected Calendar getNextReminderDay() {
		return mCalendarInfo.getNextReminderDay();
	}

	@Override
	protected RemindInfo cloneObjHelper() {
		return new BirthdayInfo();
	}

	@Override
	public void onRemindModeChange(int hour, int minute) {
		refreshRecentlyAlarmTime(hour, minute);
	}

	@Override
	protected String getAlarmTextHelper(final String tipDateText) {
		// Example: prefix 3天后 and title X give 3天后X生日.
		return String.format("%s%s生日", tipDateText, mTitle);
	}

	@Override
	public Calendar getNextYearReminderDay(int hour, int minute) {
		return mCalendarInfo.getNextYearReminderDay();
	}

	@Override
	protected boolean equalHelper(RemindInfo info) {
		return mTitle.equals(info.getTitle())
				&& mCalendarInfo.equals(info.getBaseCalendarInfo());
	}

	/* Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<BirthdayInfo> CREATOR = new Parcelable.Creator<BirthdayInfo>() {
		@Override
		public BirthdayInfo createFromParcel(Parcel in) {
			return new BirthdayInfo(in);
		}

		@Override
		public BirthdayInfo[] newArray(int size) {
			return new BirthdayInfo[size];
		}
	};

	public BirthdayInfo() {
	}

	private BirthdayInfo(Parcel in) {
		super(in);
	}
}
