/*
 * Supplies the day wheel for a lunar date picker. The day labels come from `CalendarHelper` for
 * the current year and month, and a wheel index is mapped back to a day number by parsing its
 * label.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class LunarDay extends BaseDay {
	/**
	 * Filled by `getWheelViewAdapter` or from a parcel; `getDay` reads it, so one of these must
	 * happen before any index lookup.
	 */
	private String[] mDayArray;

	public LunarDay() {
	}

	@Override
	public WheelViewAdapter getWheelViewAdapter(Context ctx) {
		mDayArray = CalendarHelper.getLunarDayArray(mYear, mMonthInfo);

		ArrayWheelAdapter<String> ret = new ArrayWheelAdapter<String>(ctx,
				mDayArray);

		ret.setTextColor(Color.WHITE);

		return ret;
	}

	@Override
	public int getDay(int idx) {
		String szDay = mDayArray[idx];

		return CalendarHelper.convertLunarDay(szDay);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Written after the base fields, matching the read order in the private constructor.
		dest.writeStringArray(mDayArray);
	}

	public static final Parcelable.Creator<LunarDay> CREATOR = new Parcelable.Creator<LunarDay>() {
		public LunarDay createFromParcel(Parcel in) {
			return new LunarDay(in);
		}

		@Override
		public LunarDay[] newArray(int size) {
			return new LunarDay[size];
		}
	};

	private LunarDay(Parcel in) {
		super(in);

		mDayArray = in.createStringArray();
	}
}
