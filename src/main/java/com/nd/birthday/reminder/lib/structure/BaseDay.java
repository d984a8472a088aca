/*
 * Holds the year and MonthInfo that a day wheel needs. Subclasses supply the adapter and the day
 * at each index. The Parcel code writes year then MonthInfo, the order the constructor reads them.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public abstract class BaseDay implements Parcelable {
	protected int mYear;
	protected MonthInfo mMonthInfo;

	public abstract WheelViewAdapter getWheelViewAdapter(Context context);

	public abstract int getDay(int index);

	public BaseDay() {
	}

	public void setYear(int year) {
		mYear = year;
	}

	public void setYearMonth(int year, MonthInfo monthInfo) {
		mYear = year;
		mMonthInfo = monthInfo;
	}

	/**
	 * Days start at 1 and indexes at 0, so day 1 maps to index 0.
	 */
	public int getIndex(int day) {
		return day - 1;
	}

	// Parcelable
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mYear);
		dest.writeParcelable(mMonthInfo, flags);
	}

	protected BaseDay(Parcel in) {
		mYear = in.readInt();
		mMonthInfo = in.readParcelable(MonthInfo.class.getClassLoader());
	}
}
