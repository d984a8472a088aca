/*
 * Holds a month number and a leap-month flag as a value: equals and hashCode use both fields,
 * cloneObj copies them, and the Parcelable methods write and read them in the same order so the
 * object can travel in an Intent or Bundle.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 月份信息：月（1~12）以及是否闰月（只有农历才有闰月）
 */
public class MonthInfo implements Parcelable {
	private int mMonth;
	private boolean mLeapFlag = false;

	public MonthInfo() {
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public boolean getLeapFlag() {
		return mLeapFlag;
	}

	public void setLeapFlag(boolean leapFlag) {
		mLeapFlag = leapFlag;
	}

	public MonthInfo cloneObj() {
		MonthInfo obj = new MonthInfo();
		obj.mMonth = mMonth;
		obj.mLeapFlag = mLeapFlag;

		return obj;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MonthInfo) {
			MonthInfo obj = (MonthInfo) o;
			return mMonth == obj.mMonth && mLeapFlag == obj.mLeapFlag;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Gives a distinct value for every month and flag pair: month 5 gives 10, leap month 5
		// gives 11.
		return mMonth * 2 + (mLeapFlag ? 1 : 0);
	}

	// Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMonth);
		// The flag is written as an int, 1 or 0; the reading constructor must take the two ints in
		// this same order.
		dest.writeInt(mLeapFlag ? 1 : 0);
	}

	public static final Parcelable.Creator<MonthInfo> CREATOR = new Parcelable.Creator<MonthInfo>() {
		@Override
		public MonthInfo createFromParcel(Parcel in) {
			return new MonthInfo(in);
		}

		@Override
		public MonthInfo[] newArray(int size) {
			return new MonthInfo[size];
		}
	};

	private MonthInfo(Parcel in) {
		mMonth = in.readInt();
		mLeapFlag = in.readInt() == 1;
	}
}
