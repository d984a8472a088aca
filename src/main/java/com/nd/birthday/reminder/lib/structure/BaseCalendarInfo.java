/*
 * Abstract birthday date shared by calendar-type subclasses: a year (0 for none), a MonthInfo, a
 * day and a has-info flag. Subclasses supply the per-year reminder calendars, the formats and the
 * conversions. getNextReminderDay, getAge and the string helpers build on getReminderCalendar and
 * CalendarHelper. cloneObj and the Parcel code copy the four base fields in a fixed order.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;

import java.util.Calendar;
import java.util.List;

public abstract class BaseCalendarInfo implements Parcelable {
	/**
	 * When false, getNextReminderDay and changeCalendarType return null and getAge returns its
	 * sentinel instead of computing.
	 */
	protected boolean mHasBirthdayInfo = true;
	protected int mYear = 0; // 0表示没有年
	protected MonthInfo mMonthInfo;
	protected int mDay;

	protected abstract int getNewCalendarMonth();

	protected abstract int getNewCalendarDay(int year, int month);

	/**
	 * Returns candidate reminder days in order, for this year or, with true, for next year;
	 * callers take the first one that has not passed.
	 */
	protected abstract List<Calendar> getReminderCalendar(boolean nextYear);

	public abstract String getLunarCalendarFormatWithYear();

	public abstract String getLunarCalendarFormatWithoutYear();

	public abstract String getNewCalendarFormatWithYear();

	public abstract String getNewCalendarFormatWithoutYear();

	protected abstract BaseCalendarInfo cloneObjHelper();

	protected abstract BaseCalendarInfo changeCalendarTypeHelper();

	public abstract boolean isLunarCalendar();

	public abstract int getCalendarType();

	public abstract int getCalendarTypeIconId();

	public abstract String getListItemStr(Calendar cNextReminderDay);

	public abstract Calendar getLeftNextReminderDay();

	public abstract Calendar getRightNextReminderDay();

	public abstract String getAnimalSign();

	public abstract String getAstro();

	protected abstract int getThisYear();

	public void setHasBirthdayInfoFlag(boolean hasBirthdayInfo) {
		mHasBirthdayInfo = hasBirthdayInfo;
	}

	public boolean getHasBirthdayInfoFlag() {
		return mHasBirthdayInfo;
	}

	public void setYear(int year) {
		mYear = year;
	}

	public int getYear() {
		return mYear;
	}

	public void setMonth(MonthInfo monthInfo) {
		mMonthInfo = monthInfo;
	}

	public MonthInfo getMonth() {
		return mMonthInfo;
	}

	public void setDay(int day) {
		mDay = day;
	}

	public int getDay() {
		return mDay;
	}

	public String getLunarCalendarFormat() {
		return isYearSet() ? getLunarCalendarFormatWithYear()
				: getLunarCalendarFormatWithoutYear();
	}

	public String getNewCalendarFormat() {
		return isYearSet() ? getNewCalendarFormatWithYear()
				: getNewCalendarFormatWithoutYear();
	}

	public boolean isYearSet() {
		return mYear != 0;
	}

	/**
	 * Takes the first of this year's candidates not yet passed and falls back to next year's list.
	 * Returns null without birthday info, and can still return null if every next-year candidate
	 * also counts as passed.
	 */
	public Calendar getNextReminderDay() {
		if (mHasBirthdayInfo) {
			Calendar nextReminder = null;
			List<Calendar> thisYearList = getReminderCalendar(false);
			for (Calendar c : thisYearList) {
				if (!CalendarHelper.isThisYearReminderDayPass(c)) {
					nextReminder = c;
					break;
				}
			}
			if (nextReminder == null) {
				nextReminder = getNextYearReminderDay();
			}

			return nextReminder;
		} else {
			return null;
		}
	}

	public Calendar getNextYearReminderDay() {
		List<Calendar> nextYearList = getReminderCalendar(true);
		Calendar nextReminder = null;
		for (Calendar c : nextYearList) {
			if (!CalendarHelper.isThisYearReminderDayPass(c)) {
				nextReminder = c;
				break;
			}
		}

		return nextReminder;
	}

	public String getNextReminderDayNewCalendarStr() {
		String s;
		Calendar c = getNextReminderDay();
		if (c == null) {
			s = null;
		} else {
			int year = c.get(Calendar.YEAR);
			// Calendar months count from 0, so one is added before formatting.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			s = getFormatNewCalendarStr(year, month, day);
		}

		return s;
	}

	protected String getFormatNewCalendarStr(int year, int month, int day) {
		String format = "%d年%d月%d日";
		return String.format(format, year, month, day);
	}

	public String getNextReminderDayLunarCalendarStr() {
		String s;
		Calendar c = getNextReminderDay();
		if (c == null) {
			s = null;
		} else {
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			s = CalendarHelper.New2LunarStr(year, month, day);
		}

		return s;
	}

	/**
	 * -10000 marks no birthday info or no year. Example: if this year minus the birth year is 30
	 * and this year's first reminder day is still ahead, the age becomes 29. An age of 0 is never
	 * lowered.
	 */
	public int getAge() {
		int age = -10000;
		if (mHasBirthdayInfo && isYearSet()) {
			int y = getThisYear();
			age = y - mYear;

			List<Calendar> list = getReminderCalendar(false); // 本年
			Calendar reminderDay = list.get(0);
			if (!CalendarHelper.isThisYearReminderDayPass(reminderDay) && age > 0) {
				age--;
			}
		}

		return age;
	}

	/**
	 * add shifts the age before formatting, and the result is clamped at 0. A null return means
	 * getAge found no age. Example: getAge 29 with add 1 gives 30周岁.
	 */
	public String getAgeStr(int add) {
		String s;
		int age = getAge();
		if (age == -10000) {
			s = null;
		} else {
			age += add;
			if (age < 0) {
				age = 0;
			}

			s = String.format("%d周岁", age);
		}

		return s;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof BaseCalendarInfo) {
			BaseCalendarInfo obj = (BaseCalendarInfo) o;
			// Months are compared through MonthInfo's own equals, so that class decides when two
			// months match.
			ret = this.isLunarCalendar() == obj.isLunarCalendar()
					&& this.mHasBirthdayInfo == obj.getHasBirthdayInfoFlag()
					&& this.mYear == obj.getYear()
					&& this.mDay == obj.getDay()
					&& this.mMonthInfo.equals(obj.getMonth());
		}

		return ret;
	}

	/**
	 * The subclass creates a blank instance, then the base fields are copied. MonthInfo is cloned
	 * through its own cloneObj so the copy does not share it, and a null month stays null.
	 */
	public BaseCalendarInfo cloneObj() {
		BaseCalendarInfo obj = cloneObjHelper();
		obj.mHasBirthdayInfo = mHasBirthdayInfo;
		obj.mYear = mYear;
		MonthInfo oldMonthInfo = getMonth();
		obj.setMonth(oldMonthInfo == null ? null : oldMonthInfo.cloneObj());
		obj.mDay = mDay;

		return obj;
	}

	public BaseCalendarInfo changeCalendarType() {
		// Conversion needs both birthday info and a year; otherwise the method returns null.
		return mHasBirthdayInfo && isYearSet() ? changeCalendarTypeHelper()
				: null;
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mHasBirthdayInfo ? 1 : 0);
		dest.writeInt(mYear);
		dest.writeParcelable(mMonthInfo, flags);
		dest.writeInt(mDay);
	}

	public BaseCalendarInfo() {

	}

	protected BaseCalendarInfo(Parcel in) {
		mHasBirthdayInfo = in.readInt() == 1;
		mYear = in.readInt();
		mMonthInfo = in.readParcelable(MonthInfo.class.getClassLoader());
		mDay = in.readInt();
	}
}
