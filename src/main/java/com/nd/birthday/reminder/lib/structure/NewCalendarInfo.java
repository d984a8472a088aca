/*
 * Gregorian date built on the base calendar fields. Reminder dates use the stored month and day in
 * this or next Gregorian year, with the day clamped to the month's length. Conversions to
 * `LunarCalendarInfo` supply the lunar view and the lunar-based reminder, and the lunar animal
 * sign is looked up through `CalendarHelper`.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.toolkit.Astro;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;
import com.nd.calendar.convert.structure.LunarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewCalendarInfo extends BaseCalendarInfo {
	public NewCalendarInfo() {
	}

	@Override
	public boolean isLunarCalendar() {
		return false;
	}

	@Override
	public String getLunarCalendarFormatWithYear() {
		return CalendarHelper.New2LunarStr(mYear, mMonthInfo.getMonth(), mDay);
	}

	@Override
	public String getLunarCalendarFormatWithoutYear() {
		return null;
	}

	/**
	 * Produces text such as "2000年3月5日" by putting the year before the text without the year.
	 */
	@Override
	public String getNewCalendarFormatWithYear() {
		StringBuilder sb = new StringBuilder();
		sb.append(mYear).append("年");
		sb.append(getNewCalendarFormatWithoutYear());

		return sb.toString();
	}

	@Override
	public String getNewCalendarFormatWithoutYear() {
        String s = "%d月%d日";
        return String.format(s, mMonthInfo.getMonth(), mDay);
	}

	/**
	 * The star sign needs only the month and day, so unlike the animal sign it does not require a
	 * year.
	 */
	@Override
	public String getAstro() {
		return Astro.Query(mMonthInfo.getMonth(), mDay);

	}

	/**
	 * Null when no year is set, because the animal sign depends on the lunar year of the full
	 * date.
	 */
	@Override
	public String getAnimalSign() {
		String szShengXiao = null;
		if (isYearSet()) {
			LunarInfo mLunarInfo = CalendarHelper.New2Lunar(mYear,
					mMonthInfo.getMonth(), mDay);
			szShengXiao = mLunarInfo.shenxiao;
		}

		return szShengXiao;
	}

	@Override
	protected int getNewCalendarMonth() {
		return mMonthInfo.getMonth();
	}

	/**
	 * Returns the stored day clamped to the month's length: day 31 in April gives 30, and 29
	 * February in 2021 gives 28.
	 */
	@Override
	protected int getNewCalendarDay(int year, int month) {
		Calendar cal = Calendar.getInstance();

		cal.clear();
		// Day 1 is always valid, so `getActualMaximum` can safely read that month's length.
		cal.set(year, month - 1, 1);

		int dayofmonth = cal.getActualMaximum(Calendar.DATE);

		// clamp the day to the length of the month
		if (mDay <= dayofmonth) {
			dayofmonth = mDay;
		}

		return dayofmonth;
	}

	/**
	 * Returns one Gregorian date: the stored month and clamped day in the current year, or the
	 * next year when requested.
	 */
	@Override
	protected List<Calendar> getReminderCalendar(boolean isNextYear) {
		List<Calendar> list = new ArrayList<Calendar>();

		Calendar cal = Calendar.getInstance();

		int thisYear = cal.get(Calendar.YEAR);
		if (isNextYear) {
			++thisYear;
		}

		int month = getNewCalendarMonth();

		// Clearing the fields after reading the year leaves the `Calendar` at midnight of the
		// chosen date.
		cal.clear();
		cal.set(thisYear, month - 1, getNewCalendarDay(thisYear, month));
		list.add(cal);

		return list;
	}

	@Override
	public int getCalendarType() {
		return 1;
	}

	@Override
	public int getCalendarTypeIconId() {
		return R.drawable.the_new;
	}

	@Override
	public String getListItemStr(Calendar cNextReminderDay) {
		return getNewCalendarFormatWithoutYear();
	}

	@Override
	public Calendar getLeftNextReminderDay() {
		return getNextReminderDay();
	}

	/**
	 * Null when no year is set. Otherwise the stored Gregorian date is converted to a lunar date,
	 * leap flag included, and that lunar date's next reminder is returned.
	 */
	@Override
	public Calendar getRightNextReminderDay() {
		Calendar calNextReminderDay = null;
		if (isYearSet()) {
			DateInfo newCalendar = new DateInfo();
			newCalendar.year = this.mYear;
			newCalendar.month = this.mMonthInfo.getMonth();
			newCalendar.day = this.mDay;

			DateInfo lunarCalendar = CalendarConvert.New2Lunar(newCalendar);

			LunarCalendarInfo newInfo = new LunarCalendarInfo();
			newInfo.setHasBirthdayInfoFlag(true);
			newInfo.setYear(lunarCalendar.year);
			MonthInfo month = new MonthInfo();
			month.setLeapFlag(lunarCalendar.isRunYue);
			month.setMonth(lunarCalendar.month);
			newInfo.setMonth(month);
			newInfo.setDay(lunarCalendar.day);

			calNextReminderDay = newInfo.getNextReminderDay();
		}

		return calNextReminderDay;
	}

	@Override
	protected BaseCalendarInfo cloneObjHelper() {
		return new NewCalendarInfo();
	}

	/**
	 * Converts the stored Gregorian date to lunar and returns it as a `LunarCalendarInfo` carrying
	 * the birthday flag.
	 */
	@Override
	public BaseCalendarInfo changeCalendarTypeHelper() {
		DateInfo newCalendar = new DateInfo();
		newCalendar.year = mYear;
		newCalendar.month = mMonthInfo.getMonth();
		newCalendar.isRunYue = mMonthInfo.getLeapFlag();
		newCalendar.day = mDay;

		DateInfo lunarCalendar = CalendarConvert.New2Lunar(newCalendar);

		BaseCalendarInfo info = new LunarCalendarInfo();
		info.setHasBirthdayInfoFlag(true);
		info.setYear(lunarCalendar.year);
		MonthInfo month = new MonthInfo();
		month.setLeapFlag(lunarCalendar.isRunYue);
		month.setMonth(lunarCalendar.month);
		info.setMonth(month);
		info.setDay(lunarCalendar.day);

		return info;
	}

	@Override
	protected int getThisYear() {
		Calendar cal = Calendar.getInstance();

		return cal.get(Calendar.YEAR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NewCalendarInfo> CREATOR = new Parcelable.Creator<NewCalendarInfo>() {
		public NewCalendarInfo createFromParcel(Parcel in) {
			return new NewCalendarInfo(in);
		}

		@Override
		public NewCalendarInfo[] newArray(int size) {
			return new NewCalendarInfo[size];
		}
	};

	/**
	 * Restores all state through the base class; this class has no fields of its own.
	 */
	private NewCalendarInfo(Parcel in) {
		super(in);
	}
}
