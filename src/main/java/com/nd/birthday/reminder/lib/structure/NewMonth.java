/*
 * Supplies the Gregorian (non-lunar) month wheel: a numeric adapter with white text holding months
 * 1 to 12. getMonth and getIndex convert between wheel positions and MonthInfo values. Positions
 * are offset by MIN_MONTH, so position 0 is month 1 and position 11 is month 12. The leap flag is
 * always false, matching isLunar returning false. Parcel restoring goes through CREATOR and the
 * BaseMonth parcel constructor.
 */
package com.nd.birthday.reminder.lib.structure;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class NewMonth extends BaseMonth
{    
    public NewMonth()
    {
        
    }
    
    @Override
    public boolean isLunar()
    {
        return false;
    }
    
    @Override
    public WheelViewAdapter getWheelViewAdapter(Context ctx)
    {
        // The range is inclusive, giving twelve entries from MIN_MONTH through 12.
        NumericWheelAdapter adapter = new NumericWheelAdapter(ctx, MIN_MONTH, 12);
        adapter.setTextColor(Color.WHITE);
        return adapter;
    }
    
    @Override
    public MonthInfo getMonth(int index)
    {
        MonthInfo monthInfo = new MonthInfo();
        monthInfo.setLeapFlag(false);
        // Example: wheel index 4 gives month 5. The month is not range-checked.
        monthInfo.setMonth(index + MIN_MONTH);
        
        return monthInfo;
    }

    @Override
    public int getIndex(MonthInfo monthInfo)
    {
        // Inverse of getMonth: month 5 gives index 4. A month outside 1 to 12 yields an index
        // outside 0 to 11.
        return monthInfo.getMonth() - MIN_MONTH;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    private NewMonth(Parcel in)
    {
        super(in);
    }
    
    @SuppressWarnings("hiding")
    public static final Parcelable.Creator<NewMonth> CREATOR = new Parcelable.Creator<NewMonth>()
                                                        {
                                                    
                                                            @Override
                                                            public NewMonth createFromParcel(Parcel in)
                                                            {
                                                                return new NewMonth(in);
                                                            }
                                                    
                                                            @Override
                                                            public NewMonth[] newArray(int size)
                                                            {
                                                                return new NewMonth[size];
                                                            }
                                                        };
    
    /**
     * Offset between wheel positions and month numbers.
     */
    private final static int MIN_MONTH = 1;
}
