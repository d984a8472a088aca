/*
 * Lays out year, month and day wheels plus buttons so the user can pick a reminder date in the new
 * or the lunar calendar, and hands the result to OnSelectReminderDateListener. setParams must run
 * first: it builds the month and day models (BaseMonth and BaseDay) that supply the month and day
 * wheel adapters, and mMonth and mDay stay null until then. Scrolling the year or month wheel is
 * debounced by a timer, after which the month and day lists are rebuilt and reselected. The mode
 * button converts the current selection through CalendarConvert and swaps both models. While the
 * year wheel is hidden, year 0 is given to the models.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.structure.BaseCalendarInfo;
import com.nd.birthday.reminder.lib.structure.BaseDay;
import com.nd.birthday.reminder.lib.structure.BaseMonth;
import com.nd.birthday.reminder.lib.structure.LunarCalendarInfo;
import com.nd.birthday.reminder.lib.structure.LunarDay;
import com.nd.birthday.reminder.lib.structure.LunarMonth;
import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.birthday.reminder.lib.structure.NewCalendarInfo;
import com.nd.birthday.reminder.lib.structure.NewDay;
import com.nd.birthday.reminder.lib.structure.NewMonth;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 选择提醒时间日历
 **/

public class RemindTimeView extends RelativeLayout implements
        OnWheelChangedListener, View.OnClickListener {
    /**
     * Labels for mBtnYear and mBtnMode; onClickToday compares the mode button's text with the last
     * two to learn which calendar is showing.
     */
    private static final String SHOW_YEAR = "显示年份";
    private static final String HIDE_YEAR = "隐藏年份";
    private static final String NEW_CALENDAR = "新历";
    private static final String LUNAR_CALENDAR = "农历";

    private WheelView mYearWheel, mMonthWheel, mDayWheel;
    /**
     * Month and day models of the current calendar; setMode replaces both together, so they always
     * belong to the same calendar.
     */
    private BaseMonth mMonth;
    private BaseDay mDay;
    private Button mBtnYear, mBtnMode;

    /**
     * Read by hideView; while it is true the view is not hidden.
     */
    private boolean mPlayingAnimation = false;
    private OnSelectReminderDateListener mListener;
    /**
     * Pending debounce timers, one per wheel; null when no refresh is waiting.
     */
    private Timer mYearChangedTimer, mMonthChangedTimer;

    private enum TYPE {
        MONTH, DAY,
    }

    public RemindTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        Context context = getContext();
        // Passing this as root attaches the inflated views directly to this RelativeLayout.
        View v = View.inflate(context, R.layout.reminder_date, this);

        mYearWheel = (WheelView) v.findViewById(R.id.year);
        initWheelView(mYearWheel);
        // Year wheel item i stands for year 1900 + i, giving 200 items; initItem and getYear rely
        // on this offset.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                context, 1900, 2099);
        numericWheelAdapter.setTextColor(Color.WHITE);
        mYearWheel.setViewAdapter(numericWheelAdapter);
        mMonthWheel = (WheelView) v.findViewById(R.id.month);
        initWheelView(mMonthWheel);
        mDayWheel = (WheelView) v.findViewById(R.id.day);
        initWheelView(mDayWheel);

        mBtnYear = (Button) v.findViewById(R.id.show_hide_year);
        mBtnYear.setOnClickListener(this);
        mBtnMode = (Button) v.findViewById(R.id.new_lunar_change);
        mBtnMode.setOnClickListener(this);

        v.findViewById(R.id.ok).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        v.findViewById(R.id.today).setOnClickListener(this);
    }

    /**
     * Builds the models for info's calendar, fills the month and day wheels and selects info's
     * date. A null info falls back to today's date in the new calendar.
     */
    public void setParams(BaseCalendarInfo info,
            OnSelectReminderDateListener listener) {
        mListener = listener;

        if (info == null) {
            // 没有传参，默认为当天
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);

            info = new NewCalendarInfo();
            info.setYear(year);
            MonthInfo monthInfo = new MonthInfo();
            monthInfo.setLeapFlag(false);
            monthInfo.setMonth(month);
            info.setMonth(monthInfo);
            info.setDay(day);
        }

        // 隐藏年份
        if (!info.isYearSet()) {
            // This only hides the wheel; it never makes a hidden wheel visible again.
            mYearWheel.setVisibility(RelativeLayout.GONE);
        }

        // The models must exist before setYear, setYearMonth and the adapters below use them.
        setMode(info.isLunarCalendar());

        int year = info.getYear();
        mMonth.setYear(year);
        mDay.setYearMonth(year, info.getMonth());
        // Adapters are built only after the models know info's year and month, so the lists hold
        // info's month and day before initItem looks up their indices.
        setAdapter(TYPE.MONTH);
        setAdapter(TYPE.DAY);

        // 显示参数日期
        initItem(info);

        initYearBtnText(info.isYearSet());
        setModeBtnText();
    }

    private void setMode(boolean isLunar) {
        if (isLunar) {
            // 农历模式
            mMonth = new LunarMonth();
            mDay = new LunarDay();
        } else {
            // 新历模式
            mMonth = new NewMonth();
            mDay = new NewDay();
        }
    }

    private void initWheelView(WheelView wheelView) {
        wheelView.setVisibleItems(6);
        wheelView.addChangingListener(this);
    }

    /**
     * Gives the wheel a fresh adapter from the current model and keeps the selected index while it
     * is in range, otherwise clamps it to the last item. For example, index 30 (the 31st entry)
     * with a new 30-item list gives 30 + 1 > 30, so item 29 is selected.
     */
    private void setAdapter(TYPE type) {
        Context context = getContext();

        WheelView wv = null;
        WheelViewAdapter adapter = null;

        switch (type) {
        case MONTH:
            wv = mMonthWheel;
            adapter = mMonth.getWheelViewAdapter(context);
            break;
        case DAY:
            wv = mDayWheel;
            adapter = mDay.getWheelViewAdapter(context);
            break;
        }

        if (wv == null || adapter == null)
            return;

        int oldItem = wv.getCurrentItem();
        wv.setViewAdapter(adapter);
        int count = adapter.getItemsCount();
        if (oldItem + 1 > count) {
            wv.setCurrentItem(count - 1);
        }
    }

    /**
     * Selects info's date on all three wheels; the models must already hold lists for info's year
     * and month, because the indices come from mMonth.getIndex and mDay.getIndex. Year 2024 maps
     * to item 124.
     */
    private void initItem(BaseCalendarInfo info) {
        mYearWheel.setCurrentItem(info.getYear() - 1900);
        int index = mMonth.getIndex(info.getMonth());
        mMonthWheel.setCurrentItem(index);

        index = mDay.getIndex(info.getDay());
        mDayWheel.setCurrentItem(index);
    }

    /**
     * Follows the year flag passed in; setYearBtnText instead reads the wheel's current
     * visibility.
     */
    private void initYearBtnText(boolean isYearSet) {
        String text = SHOW_YEAR;
        if (isYearSet) {
            text = HIDE_YEAR;
        }
        mBtnYear.setText(text);
    }

    private void setYearBtnText() {
        String text = SHOW_YEAR;
        if (mYearWheel.isShown()) {
            text = HIDE_YEAR;
        }
        mBtnYear.setText(text);
    }

    /**
     * The button names the calendar a tap switches to: lunar mode shows NEW_CALENDAR, otherwise
     * LUNAR_CALENDAR.
     */
    private void setModeBtnText() {
        String text = LUNAR_CALENDAR;
        if (isLunar()) {
            text = NEW_CALENDAR;
        }
        mBtnMode.setText(text);
    }

    private boolean isLunar() {
        return mMonth.isLunar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // 确定
            onClickOk();
        } else if (id == R.id.cancel) {
            // 取消
            onClickCancel();
        } else if (id == R.id.today) {
            // 当天
            onClickToday();
        } else if (id == R.id.new_lunar_change) {
            // 新历/农历切换
            onClickNewLunarChange();
        } else if (id == R.id.show_hide_year) {
            // 显示隐藏年
            onClickShowHideYear();
        }
    }

    /**
     * The listener gets a new BaseCalendarInfo built from the wheels, and then the view hides.
     */
    private void onClickOk() {
        if (mListener != null) {
            mListener.onSelectReminderDateListener(getSelectedInfo());
        }
        hideView();
    }

    private void onClickCancel() {
        hideView();
    }

    /**
     * The mode button's text tells the current calendar. LUNAR_CALENDAR means the new calendar is
     * showing, so today is used as it is. NEW_CALENDAR means lunar mode, so today is converted and
     * the month list is rebuilt for the converted lunar year before the month index is looked up.
     */
    private void onClickToday() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        MonthInfo monthInfo = new MonthInfo();
        BaseCalendarInfo info = null;

        String mode = mBtnMode.getText().toString();
        if (mode.equals(LUNAR_CALENDAR)) {
            info = new NewCalendarInfo();
            info.setYear(year);
            monthInfo.setLeapFlag(false);
            monthInfo.setMonth(month);
            info.setDay(day);
        } else if (mode.equals(NEW_CALENDAR)) {
            // 公历转农历
            DateInfo newDateInfo = new DateInfo();
            newDateInfo.year = year;
            newDateInfo.month = month;
            newDateInfo.day = day;

            DateInfo lunarDate = CalendarConvert.New2Lunar(newDateInfo);
            mMonth.setYear(lunarDate.year);
            setAdapter(TYPE.MONTH);

            info = new LunarCalendarInfo();
            info.setYear(lunarDate.year);
            monthInfo.setLeapFlag(lunarDate.isRunYue);
            monthInfo.setMonth(lunarDate.month);
            info.setDay(lunarDate.day);
        }
        // The month is attached here because both branches fill monthInfo.
        info.setHasBirthdayInfoFlag(true);
        info.setMonth(monthInfo);
        // The day list is rebuilt for today's month before the day index is set, so that a day
        // past the shown month's last day is not clamped away.
        mDay.setYearMonth(hasYear() ? info.getYear() : 0, monthInfo);
        setAdapter(TYPE.DAY);

        initItem(info);
    }

    /**
     * getSelectedInfo has to run before setMode, because getMonth and getDay map wheel indices
     * through the current models. After the swap, the same indices would be read against the other
     * calendar's lists.
     */
    private void onClickNewLunarChange() {
        // 获取已选择的日期信息
        BaseCalendarInfo info = getSelectedInfo();

        info = newLunarConvert(info);

        // 设置模式
        setMode(!isLunar());
        // The converted date always carries a year, so the models use it even while the year wheel
        // is hidden, and initItem moves the hidden year wheel as well.
        int year = info.getYear();
        mMonth.setYear(year);
        mDay.setYearMonth(year, info.getMonth());
        setAdapter(TYPE.MONTH);
        setAdapter(TYPE.DAY);
        setModeBtnText();

        // 显示转换后的日期
        initItem(info);
    }

    private void onClickShowHideYear() {
        boolean visible = true;
        int year = getYear();
        if (mYearWheel.isShown()) {
            visible = false;
            // Year 0 is passed to the models while the year wheel is hidden. Showing the wheel
            // again uses the year it shows.
            year = 0;
        }
        mYearWheel.setVisibility(visible ? RelativeLayout.VISIBLE
                : RelativeLayout.GONE);
        mMonth.setYear(year);
        mDay.setYear(year);
        setAdapter(TYPE.MONTH);
        setAdapter(TYPE.DAY);
        setYearBtnText();
    }

    /**
     * The year is set only while the year wheel is shown, so otherwise the result carries no year.
     * Month and day are read from the current models at the wheels' indices.
     */
    private BaseCalendarInfo getSelectedInfo() {
        BaseCalendarInfo info;
        if (isLunar()) {
            info = new LunarCalendarInfo();
        } else {
            info = new NewCalendarInfo();
        }
        if (hasYear()) {
            info.setYear(getYear());
        }
        info.setMonth(getMonth());
        info.setDay(getDay());
        return info;
    }

    /**
     * Converts info to the other calendar through CalendarConvert. A date without a year is
     * converted as if it fell in the current year. The result always carries the converted year,
     * month, leap flag and day.
     */
    private BaseCalendarInfo newLunarConvert(BaseCalendarInfo info) {
        DateInfo dateInfo = new DateInfo();
        if (info.isYearSet()) {
            dateInfo.year = info.getYear();
        } else {
            dateInfo.year = Calendar.getInstance().get(Calendar.YEAR);
        }

        BaseCalendarInfo result;
        if (info.isLunarCalendar()) {
            // 农历转新历
            result = new NewCalendarInfo();
            MonthInfo month = info.getMonth();
            dateInfo.month = month.getMonth();
            dateInfo.isRunYue = month.getLeapFlag();
            dateInfo.day = info.getDay();
            dateInfo = CalendarConvert.Lunar2New(dateInfo);
        } else {
            // 新历转农历
            result = new LunarCalendarInfo();
            dateInfo.month = info.getMonth().getMonth();
            dateInfo.day = info.getDay();
            dateInfo = CalendarConvert.New2Lunar(dateInfo);
        }

        result.setYear(dateInfo.year);
        MonthInfo month = new MonthInfo();
        month.setMonth(dateInfo.month);
        month.setLeapFlag(dateInfo.isRunYue);
        result.setMonth(month);
        result.setDay(dateInfo.day);

        return result;
    }

    public void hideView() {
        if (!mPlayingAnimation) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mYearWheel) {
            // 年份滚轮改变
            setWheelChangedTimer(true);
        } else if (wheel == mMonthWheel) {
            // 月份滚轮改变
            setWheelChangedTimer(false);
        }
    }

    /**
     * 滑动延迟
     * 
     * @param isYearChanged 是否为年份滚轮改变
     */
    private void setWheelChangedTimer(final boolean isYearChanged) {
        // Cancelling the pending timer and scheduling a new one means a burst of scrolls triggers
        // a single refresh, 500 ms after the last change.
        Timer timer;

        if (isYearChanged) {
            timer = mYearChangedTimer;
        } else {
            timer = mMonthChangedTimer;
        }

        if (timer != null) {
            timer.cancel();
        }

        if (isYearChanged) {
            mYearChangedTimer = new Timer();
            timer = mYearChangedTimer;
        } else {
            mMonthChangedTimer = new Timer();
            timer = mMonthChangedTimer;
        }
        // Captured so the task cancels its own timer even after the field has been replaced by a
        // newer one.
        final Timer firedTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Clearing the field below would leave this timer's thread running, so it ends here.
                firedTimer.cancel();
                // The task runs on the Timer's thread, so the wheel updates are posted to the UI
                // thread; the cast requires the view's context to be an Activity.
                Activity activity = (Activity) (getContext());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isYearChanged) {
                            onYearChanged();
                            // Marks that no year refresh is pending.
                            mYearChangedTimer = null;
                        } else {
                            onMonthChanged();
                            mMonthChangedTimer = null;
                        }
                    }
                });

            }
        }, 500);
    }

    /**
     * The month list is rebuilt first, then the day list for whichever month is selected after
     * setAdapter's clamping.
     */
    private void onYearChanged() {
        int year = getYear();
        mMonth.setYear(year);
        setAdapter(TYPE.MONTH);
        onMonthChanged();
    }

    /**
     * While the year wheel is hidden, the day list is not rebuilt here and keeps its last build.
     */
    private void onMonthChanged() {
        if (hasYear()) {
            mDay.setYearMonth(mMonth.getYear(), getMonth());
            setAdapter(TYPE.DAY);
        }
    }

    private int getYear() {
        // Inverse of the 1900 offset used in initItem: item 124 gives 2024.
        return mYearWheel.getCurrentItem() + 1900;
    }

    private MonthInfo getMonth() {
        int index = mMonthWheel.getCurrentItem();
        return mMonth.getMonth(index);
    }

    private int getDay() {
        int index = mDayWheel.getCurrentItem();
        return mDay.getDay(index);
    }

    private boolean hasYear() {
        // View.isShown is also false when this view or any ancestor is not visible, so a hidden
        // RemindTimeView reads as having no year.
        return mYearWheel.isShown();
    }

    /**
     * 选择事件提醒的日期监听器
     **/
    public interface OnSelectReminderDateListener {
        /**
         * Called by onClickOk with an info built from the wheels; its year is unset if the year
         * wheel was hidden.
         */
        public void onSelectReminderDateListener(BaseCalendarInfo info);
    }
}
