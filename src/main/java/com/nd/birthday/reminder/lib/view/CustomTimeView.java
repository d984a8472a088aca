/*
 * Provides a five-wheel year/month/day/hour/minute picker with OK, Cancel and Today buttons.
 * setParams must be called first: it stores the listener, fills the day wheel for the starting
 * month and positions every wheel. Each wheel's item index maps to a value by a fixed offset, and
 * the getters and setters apply the same offsets. A year or month change resizes the day wheel
 * through onChanged. OK builds a Calendar from the wheels, reports it to the listener and hides
 * the view.
 */
package com.nd.birthday.reminder.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.birthday.reminder.lib.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class CustomTimeView extends RelativeLayout implements OnWheelChangedListener, View.OnClickListener {
    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private WheelView mHourWheel;
    private WheelView mMinuteWheel;
    
    /**
     * Receives the picked time on OK; when it is null, OK only hides the view.
     */
    private OnCustomTimeChangedListener mListener;
    
    private static final int TEXT_CLR	= Color.WHITE;
    
    /**
     * While this is true, hideView leaves the view visible; the shown code never sets it.
     */
    private boolean mPlayingAnimation = false;
    
    public interface OnCustomTimeChangedListener {
    	void onCustomTimeChanged(Calendar date);
    }
    
    public CustomTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
    	Context context = getContext();
    	View v = View.inflate(context, R.layout.custom_time, this);
    	
    	mYearWheel = (WheelView)v.findViewById(R.id.year);
        initWheelView(mYearWheel);
        // The year range 1900 to 2099 gives indices 0 to 199, which setYearItem and getYear
        // convert with the 1900 offset.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1900, 2099);
        adapter.setTextColor(TEXT_CLR);
        mYearWheel.setViewAdapter(adapter);
        
        mMonthWheel = (WheelView)v.findViewById(R.id.month);
        initWheelView(mMonthWheel);
        adapter = new NumericWheelAdapter(context, 1, 12);
        adapter.setTextColor(TEXT_CLR);
        mMonthWheel.setViewAdapter(adapter);
        
        mDayWheel = (WheelView)v.findViewById(R.id.day);
        // No adapter is set for days here, because their count depends on the year and month;
        // setDayAdapter supplies it from setParams and onChanged.
        initWheelView(mDayWheel);
        
        mHourWheel = (WheelView)v.findViewById(R.id.hour);
        initWheelView(mHourWheel);
        adapter = new NumericWheelAdapter(context, 0, 23);
        adapter.setTextColor(TEXT_CLR);
        mHourWheel.setViewAdapter(adapter);
        
        mMinuteWheel = (WheelView)v.findViewById(R.id.minute);
        initWheelView(mMinuteWheel);
        adapter = new NumericWheelAdapter(context, 0, 59);
        adapter.setTextColor(TEXT_CLR);
        mMinuteWheel.setViewAdapter(adapter);
        
        View btn = findViewById(R.id.ok);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.cancel);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.today);
        btn.setOnClickListener(this);
    }
    
    /**
     * Registering this view as the changing listener on every wheel is what lets onChanged react
     * to year and month moves.
     */
    private void initWheelView(WheelView wv) {
    	wv.setVisibleItems(6);
    	wv.addChangingListener(this);
    }
    
    /**
     * 
     * @param c 初始时间，为null时取当前时间
     * @param listener
     */
    public void setParams(Calendar c, OnCustomTimeChangedListener listener) {
    	mListener = listener;
    	
    	if (c == null) {
    		c = Calendar.getInstance();
    	}
    	int y = c.get(Calendar.YEAR);
    	int m = c.get(Calendar.MONTH) + 1;
    	int d = c.get(Calendar.DAY_OF_MONTH);
    	int hour = c.get(Calendar.HOUR_OF_DAY);
    	int minute = c.get(Calendar.MINUTE);
    	
    	// The day adapter is built before any item is set, so the day index is placed on a wheel
    	// of the right length, for example 29 days for February 2024.
    	setDayAdapter(y, m);
    	setYearItem(y);
    	setMonthItem(m);
    	setDayItem(d);
    	setHourItem(hour);
    	setMinuteItem(minute);
    }
    
    /**
     * Setting the first of the month after clear() gives a valid date, so getActualMaximum returns
     * that month's length, for example 28 for February 2023. The return value is that length.
     */
    private int setDayAdapter(int year, int month) {
    	Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumericWheelAdapter adapter = new NumericWheelAdapter(getContext(), 1, max);
        adapter.setTextColor(TEXT_CLR);
        mDayWheel.setViewAdapter(adapter);
        return max;
    }
    
    private void setYearItem(int year) {
    	// Maps a year to its wheel index, for example 2024 to 124.
    	mYearWheel.setCurrentItem(year - 1900);
    }
    
    private void setMonthItem(int month) {
    	mMonthWheel.setCurrentItem(month - 1);
    }
    
    private void setDayItem(int day) {
    	mDayWheel.setCurrentItem(day - 1);
    }
    
    private void setHourItem(int hour) {
    	mHourWheel.setCurrentItem(hour);
    }
    
    private void setMinuteItem(int minute) {
    	mMinuteWheel.setCurrentItem(minute);
    }
    
    @Override
    public void onClick(View v) {
    	final int ID = v.getId();
    	if (ID == R.id.ok) {
    		onClickOk();
    	} else if (ID == R.id.cancel) {
    		onClickCancel();
    	} else if (ID == R.id.today) {
    		onClickToday();
    	}
    }
    
    private void onClickOk() {
    	if (null != mListener) {
    		int y = getYear();
        	// Calendar months are zero-based, so the one-based wheel month is lowered by one
        	// before c.set.
        	int m = getMonth() - 1;
        	int d = getDay();
        	int hour = getHour();
        	int minute = getMinute();
        	Calendar c = Calendar.getInstance();
	        // clear() zeroes seconds and milliseconds, so the reported time falls exactly on the
	        // chosen minute.
	        c.clear();
	        c.set(y, m, d, hour, minute);
    		mListener.onCustomTimeChanged(c);
    	}
    	hideView();
    }
    
    private void onClickCancel() {
    	hideView();
    }
    
    /**
     * Moves only the date wheels to the current date; hour and minute keep their positions, and
     * the listener is not called until OK.
     */
    private void onClickToday() {
    	Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
    	int m = c.get(Calendar.MONTH) + 1;
    	int d = c.get(Calendar.DAY_OF_MONTH);
    	
    	setYearItem(y);
    	setMonthItem(m);
    	setDayItem(d);
    }
    
    /**
     * 消失
     */
    public void hideView() {
    	if (!mPlayingAnimation) {
    		setVisibility(View.GONE);
    	}
    }
    
    /**
     * A change in year or month rebuilds the day wheel for the new length.
     */
    @Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
    	if (wheel == mYearWheel || wheel == mMonthWheel) {
    		int year = getYear();
    		int month = getMonth();
        	int dayIndex = mDayWheel.getCurrentItem();
        	int lastDayIndex = setDayAdapter(year, month) - 1;
        	
        	// Keeps the day in range when the month shortens, for example from day index 30 (the
        	// 31st) to index 27 when February 2023 is chosen.
        	if (dayIndex > lastDayIndex) {
        		mDayWheel.setCurrentItem(lastDayIndex);
        	}
    	}
	}

    private int getYear() {
    	return mYearWheel.getCurrentItem() + 1900;
    }
    
    private int getMonth() {
    	return mMonthWheel.getCurrentItem() + 1;
    }

    private int getDay() {
    	return mDayWheel.getCurrentItem() + 1;
    }
    
    private int getHour() {
    	return mHourWheel.getCurrentItem();
    }
    
    private int getMinute() {
    	return mMinuteWheel.getCurrentItem();
    }
}
