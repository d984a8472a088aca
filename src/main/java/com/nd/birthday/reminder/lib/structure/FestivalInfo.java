/*
 * Represents a festival reminder whose date comes from the shared calendar info held by the base
 * reminder class. The festival date is converted to a Gregorian `Calendar` at midnight, going
 * through the lunar converter when the stored date is lunar. The next-year date is found through
 * `FestivalHelper`, keyed by the festival type derived from `mGuid`. Two festivals are equal when
 * their guids match, ignoring case.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.toolkit.FestivalHelper;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;

import java.util.Calendar;

public class FestivalInfo extends RemindInfo {

	public FestivalInfo() {
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	protected Calendar getNextReminderDay() {
		return getReminderDayHelper(mCalendarInfo);
	}

	/**
	 * Returns null when no calendar info is given; otherwise a `Calendar` holding only the date.
	 * Stored months are 1-based, so month 3 becomes `Calendar` month index 2.
	 */
	private Calendar getReminderDayHelper(BaseCalendarInfo calendarInfo) {
		Calendar c = null;
		if (calendarInfo != null) {
			int y, m, d;
			if (calendarInfo.isLunarCalendar()) {
				// A lunar date is copied field by field, leap flag included, so that `Lunar2New`
				// can map it to its Gregorian date.
				DateInfo lunarCalendar = new DateInfo();
				lunarCalendar.year = calendarInfo.getYear();
				MonthInfo monthInfo = calendarInfo.getMonth();
				lunarCalendar.month = monthInfo.getMonth();
				lunarCalendar.isRunYue = monthInfo.getLeapFlag();
				lunarCalendar.day = calendarInfo.getDay();
				DateInfo newCalendar = CalendarConvert
						.Lunar2New(lunarCalendar);

				y = newCalendar.year;
				m = newCalendar.month - 1;
				d = newCalendar.day;
			} else {
				y = calendarInfo.getYear();
				m = calendarInfo.getMonth().getMonth() - 1;
				d = calendarInfo.getDay();
			}

			// Clearing first drops the current time fields, so the result sits at midnight of that
			// day.
			c = Calendar.getInstance();
			c.clear();
			c.set(y, m, d);
		}
		return c;
	}

	@Override
	protected RemindInfo cloneObjHelper() {
		return new FestivalInfo();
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
		// Builds the next-year festival entry from the festival type derived from the guid, with
		// the given hour and minute, then converts its calendar info the same way as this year's
		// date.
		RemindInfo temp = FestivalHelper.getNextYearRemindInfo(FestivalHelper.Guid2FestivalType(mGuid), hour, minute);
		BaseCalendarInfo calendarInfo = temp.getBaseCalendarInfo();
		return getReminderDayHelper(calendarInfo);	
	}

	@Override
	protected boolean equalHelper(RemindInfo obj) {
		return mGuid.equalsIgnoreCase(obj.getGuid());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<FestivalInfo> CREATOR = new Parcelable.Creator<FestivalInfo>() {
		public FestivalInfo createFromParcel(Parcel in) {
			return new FestivalInfo(in);
		}

		@Override
		public FestivalInfo[] newArray(int size) {
			return new FestivalInfo[size];
		}
	};

	/**
	 * Restores all state through the base class; this class adds no fields of its own.
	 */
	private FestivalInfo(Parcel in) {
		super(in);
	}
}
