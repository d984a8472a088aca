package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Memorial-day reminder. Dates come straight from the calendar info, and equality compares titles
 * exactly (case-sensitive), not GUIDs.
 */
public class MemorialDayInfo extends RemindInfo {

	public MemorialDayInfo() {
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	protected Calendar getNextReminderDay() {
		return mCalendarInfo.getNextReminderDay();
	}

	@Override
	protected RemindInfo cloneObjHelper() {
		return new MemorialDayInfo();
	}

	@Override
	public void onRemindModeChange(int hour, int minute) {
		this.refreshRecentlyAlarmTime(hour, minute);
	}

	@Override
	protected String getAlarmTextHelper(String tipDateText) {
		// The date text is followed directly by the title, with no separator.
		return String.format("%s%s", tipDateText, mTitle);
	}

	@Override
	public Calendar getNextYearReminderDay(int hour, int minute) {
		// The hour and minute arguments are unused. The next-year date depends only on the stored
		// date.
		return mCalendarInfo.getNextYearReminderDay();
	}

	@Override
	protected boolean equalHelper(RemindInfo obj) {
		return mTitle.equals(obj.getTitle());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MemorialDayInfo> CREATOR = new Parcelable.Creator<MemorialDayInfo>() {
		public MemorialDayInfo createFromParcel(Parcel in) {
			return new MemorialDayInfo(in);
		}

		@Override
		public MemorialDayInfo[] newArray(int size) {
			return new MemorialDayInfo[size];
		}
	};

	private MemorialDayInfo(Parcel in) {
		super(in);
	}
}
