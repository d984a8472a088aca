/*
 * Pairs a display title with an integer resource id and carries both through a `Parcel`.
 */
package com.nd.birthday.reminder.lib.structure;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportDataItem implements Parcelable {

	private String mTitle;
	private int mResId;

	public ImportDataItem(String szTitle, int nResId) {
		mTitle = szTitle;
		mResId = nResId;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getResId() {
		return mResId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, string then int, must match the read order in the private constructor,
		// or the fields come back swapped or corrupt.
		dest.writeString(mTitle);

		dest.writeInt(mResId);
	}

	public static final Parcelable.Creator<ImportDataItem> CREATOR = new Parcelable.Creator<ImportDataItem>() {
		public ImportDataItem createFromParcel(Parcel in) {
			return new ImportDataItem(in);
		}

		@Override
		public ImportDataItem[] newArray(int size) {
			return new ImportDataItem[size];
		}
	};

	private ImportDataItem(Parcel in) {
		mTitle = in.readString();

		mResId = in.readInt();
	}
}
