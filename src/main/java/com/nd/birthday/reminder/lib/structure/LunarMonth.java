/*
 * Supplies the month wheel for a lunar date picker. It turns a wheel index into a `MonthInfo` by
 * parsing its label for a leading "闰" leap marker, and turns a `MonthInfo` back into an index,
 * shifting for the year's leap month.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.calendar.convert.CalendarConvert;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class LunarMonth extends BaseMonth {

	/**
	 * Filled by `getWheelViewAdapter` or from a parcel; `getMonth` depends on it.
	 */
	private String[] mMonthArray;

	public LunarMonth() {
	}

	@Override
	public boolean isLunar() {
		return true;
	}

	@Override
	public WheelViewAdapter getWheelViewAdapter(Context ctx) {
		mMonthArray = CalendarHelper.getLunarMonthArray(mYear);

		ArrayWheelAdapter<String> ret = new ArrayWheelAdapter<String>(ctx,
				mMonthArray);

		ret.setTextColor(Color.WHITE);

		return ret;
	}

	@Override
	public MonthInfo getMonth(int idx) {
		String szMonth = mMonthArray[idx];
		boolean leap = false;
		// A label starting with "闰" marks the leap month; the prefix is removed before the month
		// number is parsed.
		if (szMonth.substring(0, 1).equals("闰")) {
			leap = true;
			szMonth = szMonth.substring(1);
		}

		MonthInfo info = new MonthInfo();
		info.setLeapFlag(leap);
		info.setMonth(CalendarHelper.convertLunarMonth(szMonth));

		return info;
	}

	/**
	 * With no year set, or a year with no leap month, the index is the month minus one. With leap
	 * month 4, ordinary month 4 maps to index 3, the leap 4 to index 4 and month 5 to index 5.
	 */
	@Override
	public int getIndex(MonthInfo month) {
		int nRet = month.getMonth();
		if (mYear == 0) {
			--nRet;
		} else {
			// months after the leap month are shifted by one index
			int leapMonth = CalendarConvert.getLeapMonth(mYear);
			if (leapMonth == 0) {
				--nRet;
			} else if (!month.getLeapFlag() && nRet <= leapMonth) {
				--nRet;
			}
		}

		return nRet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeStringArray(mMonthArray);
	}

	public static final Parcelable.Creator<LunarMonth> CREATOR = new Parcelable.Creator<LunarMonth>() {
		public LunarMonth createFromParcel(Parcel in) {
			return new LunarMonth(in);
		}

		@Override
		public LunarMonth[] newArray(int size) {
			return new LunarMonth[size];
		}
	};

	private LunarMonth(Parcel in) {
		super(in);

		mMonthArray = in.createStringArray();
	}
}
