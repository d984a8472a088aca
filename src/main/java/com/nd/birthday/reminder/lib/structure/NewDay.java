/*
 * Supplies the Gregorian day wheel for a date picker: getWheelViewAdapter builds a numeric adapter
 * with white text sized to the length of the current month, and getDay turns a wheel position back
 * into a day number. The month comes from the inherited mMonthInfo (1 to 12) and the year from
 * mYear, so both must be set before the adapter is built. A year of 0 uses fixed month lengths.
 * Parcel restoring goes through CREATOR, which hands all reading to the BaseDay parcel
 * constructor.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class NewDay extends BaseDay
{    
    public NewDay()
    {
        
    }
    
    @Override
    public WheelViewAdapter getWheelViewAdapter(Context ctx)
    {
        // Last day shown on the wheel, picked from the month and, when known, the year.
        int maxDay;
        
        int month = mMonthInfo.getMonth();
        // Without a year, February allows the 29th
        if (mYear == 0)
        {
            if (month == 2)
            {
                maxDay = 29;
            }
            else if (month == 4 || month == 6 || month == 9 || month == 11)
            {
                maxDay = 30;
            }
            else
            {
                maxDay = 31;
            }
        }
        else
        {
            Calendar c = Calendar.getInstance();
            // clear() resets every field, so after set() the calendar holds exactly day 1 of the
            // wanted month with no time-of-day leftovers. Calendar months are zero based, so month
            // 2 (February) is passed as 1.
            c.clear();
            c.set(mYear, month - 1, 1);
            
            // Leap years come out right here: for month 2 a leap year gives 29 and any other year
            // 28, while month 4 gives 30 in every year.
            maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        
        // The adapter range is inclusive, so for maxDay 30 it shows 1 to 30, and position 0 holds
        // MIN_DAY.
        NumericWheelAdapter adapter = new NumericWheelAdapter(ctx, MIN_DAY, maxDay);
        adapter.setTextColor(Color.WHITE);
        return adapter;
    }
    
    @Override
    public int getDay(int index)
    {
        // Inverse of the adapter numbering. Position 0 gives day 1 and position 27 gives day 28.
        return index + 1;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    private NewDay(Parcel in)
    {
        super(in);
    }
    
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<NewDay> CREATOR = new Parcelable.Creator<NewDay>()
                                                           {
                                                    
                                                               @Override
                                                               public NewDay createFromParcel(Parcel in)
                                                               {
                                                                   return new NewDay(in);
                                                               }
                                                    
                                                               @Override
                                                               public NewDay[] newArray(int size)
                                                               {
                                                                   return new NewDay[size];
                                                               }
                                                           };
    
    /**
     * First wheel value. It matches the +1 offset in getDay.
     */
    private final static int MIN_DAY = 1;
}
