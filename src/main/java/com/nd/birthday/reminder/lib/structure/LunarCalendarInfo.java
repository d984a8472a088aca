/*
 * Lunar date built on the base calendar fields `mYear`, `mMonthInfo` and `mDay`. Its Gregorian
 * equivalent is cached in `mNewCalendar`: it is filled lazily by `initNewCalendar`, and every
 * setter clears it so it is never stale. Reminder dates are produced by mapping the lunar month
 * and day for the current lunar year back to Gregorian dates, with one extra date when that year
 * has a leap month of the same number. The conversions to and from `NewCalendarInfo` let callers
 * show or compute the other calendar's reminder.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.toolkit.Astro;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.birthday.reminder.lib.toolkit.ConstantDefine;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;
import com.nd.calendar.convert.structure.LunarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LunarCalendarInfo extends BaseCalendarInfo {

	/**
	 * Cached Gregorian form of the stored lunar date; null means it must be recomputed before use.
	 */
	private DateInfo mNewCalendar;

	public LunarCalendarInfo() {
	}

    @Override
	public void setYear(int nYear) {
		super.setYear(nYear);
		mNewCalendar = null;
	}

	@Override
	public void setMonth(MonthInfo month) {
		super.setMonth(month);
		mNewCalendar = null;
	}

	@Override
	public void setDay(int nDay) {
		super.setDay(nDay);
		mNewCalendar = null;
	}

    @Override
	public boolean isLunarCalendar() {
		return true;
	}

	/**
	 * Every reader of `mNewCalendar` calls this first, so a value cleared by a setter is rebuilt
	 * on demand.
	 */
	private void initNewCalendar() {
		if (mNewCalendar == null) {
			mNewCalendar = CalendarHelper.LunarStr2New(mYear, mMonthInfo, mDay);
		}
	}

    @Override
	public String getLunarCalendarFormatWithYear() {
		initNewCalendar();
		return CalendarHelper.New2LunarStr(mNewCalendar.year,
				mNewCalendar.month, mNewCalendar.day);
	}

    @Override
	public String getLunarCalendarFormatWithoutYear() {
		// Both lookup tables are indexed from zero, so month 1 and day 1 read entry 0; a leap
		// month gets the "闰" prefix.
		String szMonth = ConstantDefine.LUNAR_MONTH_ARRAY[mMonthInfo
				.getMonth() - 1];
		if (mMonthInfo.getLeapFlag()) {
			szMonth = "闰" + szMonth;
		}

		String szDay = ConstantDefine.LUNAR_DAY_ARRAY[mDay - 1];

		return szMonth + szDay;
	}

    @Override
	public String getNewCalendarFormatWithYear() {
		initNewCalendar();
		return getFormatNewCalendarStr(mNewCalendar.year, mNewCalendar.month,
				mNewCalendar.day);
	}

    @Override
	public String getNewCalendarFormatWithoutYear() {
		return null;
	}

    /**
     * Null when no year is set, because the Gregorian month and day needed for the star sign
     * depend on the lunar year.
     */
    @Override
	public String getAstro() {
		String szAstro = null;
		if (isYearSet()) {
			initNewCalendar();
			szAstro = Astro.Query(mNewCalendar.month, mNewCalendar.day);
		}

		return szAstro;
	}

    @Override
	public String getAnimalSign() {
		String szShenxiao = null;
		if (isYearSet()) {
			initNewCalendar();
			LunarInfo mLunarInfo = CalendarHelper.New2Lunar(mNewCalendar.year,
					mNewCalendar.month, mNewCalendar.day);
			szShenxiao = mLunarInfo.shenxiao;
		}
		return szShenxiao;
	}

	@Override
	protected int getNewCalendarMonth() {
		initNewCalendar();

		return mNewCalendar.month;
	}

	/**
	 * Returns the cached Gregorian day of the stored date; the year and month arguments are not
	 * consulted.
	 */
	@Override
	protected int getNewCalendarDay(int year, int month) {
		initNewCalendar();

		return mNewCalendar.day;
	}

	@Override
	protected List<Calendar> getReminderCalendar(boolean isNextYear) {
		List<Calendar> list = new ArrayList<Calendar>();

		// The year is today's lunar year, not the Gregorian one, so the lunar date is placed
		// within the correct lunar year.
		int thisYear = getThisYear();
		if (isNextYear) {
			++thisYear;
		}

		list.add(getReminderCalendarHelper(thisYear, false));

		// a leap month with the same number gets its own reminder as well
		int leapMonth = CalendarConvert.getLeapMonth(thisYear);
		if (leapMonth == mMonthInfo.getMonth()) {
			list.add(getReminderCalendarHelper(thisYear, true));
		}

		return list;
	}

	/**
	 * Converts the stored lunar month and day in the given year to a Gregorian `Calendar` at
	 * midnight, for either the ordinary or the leap month.
	 */
	private Calendar getReminderCalendarHelper(int year, boolean leapMonth) {
		Calendar cal = Calendar.getInstance();

		cal.clear();

		int month = mMonthInfo.getMonth();
		DateInfo lunarCalendar = new DateInfo();
		lunarCalendar.year = year;
		lunarCalendar.month = month;
		lunarCalendar.isRunYue = leapMonth;

		int dayOfMonth;

		if (leapMonth) {
			dayOfMonth = CalendarConvert.getDaysOfLeapMonth(year);
		} else {
			dayOfMonth = CalendarConvert.getDaysOfLunarMonth(year, month);
		}

		// Clamps the day to the month's length: a stored day 30 in a 29-day month gives day 29.
		lunarCalendar.day = mDay > dayOfMonth ? dayOfMonth : mDay;

		DateInfo newCalendar = CalendarConvert.Lunar2New(lunarCalendar);

		cal.set(newCalendar.year, newCalendar.month - 1, newCalendar.day);

		return cal;
	}

	@Override
	public int getCalendarType() {
		return 2;
	}

	@Override
	public int getCalendarTypeIconId() {
		return R.drawable.the_lunar;
	}

	@Override
	public String getListItemStr(Calendar cNextReminderDay) {

		int nMonth = cNextReminderDay.get(Calendar.MONTH) + 1;
		int nDay = cNextReminderDay.get(Calendar.DATE);

		// For example, a next reminder on 5 February yields the lunar text followed by "(2月5日)".
		return getLunarCalendarFormatWithoutYear()
				+ "("
				+ String.format("%d月%d日", nMonth, nDay)
				+ ")";
	}

	/**
	 * Null when no year is set. Otherwise the stored lunar birth date is turned into its Gregorian
	 * date, and that Gregorian date's own next reminder is returned.
	 */
	@Override
	public Calendar getLeftNextReminderDay() {
		Calendar calNextReminderDay = null;
		if (isYearSet()) {
			DateInfo dateInfo = CalendarHelper.LunarStr2New(mYear, mMonthInfo,
					mDay);
			NewCalendarInfo newInfo = new NewCalendarInfo();
			newInfo.setHasBirthdayInfoFlag(true);
			newInfo.setYear(dateInfo.year);
			MonthInfo monthInfo = new MonthInfo();
			monthInfo.setLeapFlag(dateInfo.isRunYue);
			monthInfo.setMonth(dateInfo.month);
			newInfo.setMonth(monthInfo);
			newInfo.setDay(dateInfo.day);

			calNextReminderDay = newInfo.getNextReminderDay();

		}

		return calNextReminderDay;
	}

	@Override
	public Calendar getRightNextReminderDay() {
		return getNextReminderDay();
	}

	@Override
	protected BaseCalendarInfo cloneObjHelper() {
		LunarCalendarInfo newObj = new LunarCalendarInfo();
		if (newObj.mNewCalendar == null) {
			newObj.mNewCalendar = null;
		} else {
			newObj.mNewCalendar = mNewCalendar.cloneObj();
		}
		return newObj;
	}

	/**
	 * Converts the stored lunar date to Gregorian and returns it as a `NewCalendarInfo` carrying
	 * the birthday flag.
	 */
	@Override
	public BaseCalendarInfo changeCalendarTypeHelper() {
		DateInfo lunarCalendar = new DateInfo();
		lunarCalendar.year = mYear;
		lunarCalendar.month = mMonthInfo.getMonth();
		lunarCalendar.isRunYue = mMonthInfo.getLeapFlag();
		lunarCalendar.day = mDay;

		DateInfo newCalendar = CalendarConvert.Lunar2New(lunarCalendar);

		BaseCalendarInfo info = new NewCalendarInfo();
		info.setHasBirthdayInfoFlag(true);
		info.setYear(newCalendar.year);
		MonthInfo month = new MonthInfo();
		month.setLeapFlag(newCalendar.isRunYue);
		month.setMonth(newCalendar.month);
		info.setMonth(month);
		info.setDay(newCalendar.day);

		return info;
	}

	/**
	 * Converts today to the lunar calendar; a date before the lunar new year still belongs to the
	 * previous lunar year.
	 */
	@Override
	protected int getThisYear() {
		Calendar cal = Calendar.getInstance();
		DateInfo newCalendar = new DateInfo();
		newCalendar.year = cal.get(Calendar.YEAR);
		newCalendar.month = cal.get(Calendar.MONTH) + 1;
		newCalendar.day = cal.get(Calendar.DATE);

		DateInfo lunarCalendar = CalendarConvert.New2Lunar(newCalendar);

		return lunarCalendar.year;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<LunarCalendarInfo> CREATOR = new Parcelable.Creator<LunarCalendarInfo>() {
		public LunarCalendarInfo createFromParcel(Parcel in) {
			return new LunarCalendarInfo(in);
		}

		@Override
		public LunarCalendarInfo[] newArray(int size) {
			return new LunarCalendarInfo[size];
		}
	};

	/**
	 * The base constructor restores the date fields, and the cache is rebuilt from them right
	 * away.
	 */
	private LunarCalendarInfo(Parcel in) {
		super(in);

		initNewCalendar();
	}
}
