/*
 * Base for a month wheel: keeps the year the months belong to. Subclasses supply the adapter, the
 * conversion between MonthInfo and index, and the lunar flag. Only the year goes into a Parcel.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public abstract class BaseMonth implements Parcelable {
	protected int mYear;

	public abstract WheelViewAdapter getWheelViewAdapter(Context context);

	public abstract MonthInfo getMonth(int index);

	public abstract int getIndex(MonthInfo monthInfo);

	public abstract boolean isLunar();

	public BaseMonth() {
	}

	public void setYear(int year) {
		mYear = year;
	}

	public int getYear() {
		return mYear;
	}

	/* Parcelable */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mYear);
	}

	protected BaseMonth(Parcel in) {
		mYear = in.readInt();
	}
}
