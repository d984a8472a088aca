/*
 * Holds a Gregorian year and month used as a label, formatted like "2020年5月", and compares against
 * a year and month pair.
 */
package com.nd.birthday.reminder.lib.structure;

import java.util.Locale;

public class LabelInfo {
	public int mNewCalendarYear;
	public int mNewCalendarMonth;

	public LabelInfo() {
	}

	public String getNewCalendar() {
        return String.format(Locale.getDefault(), "%d年%d月", mNewCalendarYear,
                mNewCalendarMonth);

	}

	public boolean isEqual(int nYear, int nMonth) {
		return (mNewCalendarYear == nYear && mNewCalendarMonth == nMonth);
	}
}
