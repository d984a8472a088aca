package com.nd.birthday.reminder.lib.toolkit;

import com.nd.birthday.reminder.lib.structure.MonthInfo;
import com.nd.calendar.convert.CalendarConvert;
import com.nd.calendar.convert.structure.DateInfo;
import com.nd.calendar.convert.structure.LunarInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 描述：  日历、农历转化，两者间的操作等。
 */

public final class CalendarHelper {

    private static final Map<String, Integer> LUNAR_MONTH_MAP = new HashMap<String, Integer>();
    private static final Map<String, Integer> LUNAR_DAY_MAP = new HashMap<String, Integer>();

    static {
        // Maps each name to its 1-based position, so the first entry maps to 1. If a name is
        // duplicated, the later index wins.
        int length = ConstantDefine.LUNAR_MONTH_ARRAY.length;
        for (int i = 0; i < length; i++) {
            LUNAR_MONTH_MAP.put(ConstantDefine.LUNAR_MONTH_ARRAY[i],i + 1);
        }
        length = ConstantDefine.LUNAR_DAY_ARRAY.length;
        for (int i = 0; i < length; i++) {
            LUNAR_DAY_MAP.put(ConstantDefine.LUNAR_DAY_ARRAY[i],i + 1);
        }
    }

    /**
     * 描述： 从农历月-String转-Integer。
     * @param month
     * @return
     */
    public static int convertLunarMonth(String month) {
        // An unknown name makes get return null, and unboxing it to int throws
        // NullPointerException.
        return LUNAR_MONTH_MAP.get(month);
    }

    public static int convertLunarDay(String day) {
        return LUNAR_DAY_MAP.get(day);
    }

    /**
     * 描述： 生成新历对应的农历String。
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String New2LunarStr(int year, int month, int day) {
        LunarInfo lunarCalendar = New2Lunar(year, month, day);
        return getLunarStr(lunarCalendar);
    }

    private static DateInfo getDateInfo(int year, MonthInfo monthInfo, int day) {
        DateInfo calendar = new DateInfo();
        calendar.year = year;
        calendar.isRunYue = monthInfo.getLeapFlag();
        calendar.month = monthInfo.getMonth();
        calendar.day = day;
        return calendar;
    }

    private static String getLunarStr(LunarInfo lunarCalendar) {
        // This changes monthname on the caller's LunarInfo object. It must run before lunarMonth
        // is built, or the new name is not used.
        if (lunarCalendar.monthname.equals("十一")) {
            lunarCalendar.monthname = "冬";
        }
        String lunarMonth = lunarCalendar.monthname + "月";
        if (lunarCalendar.isLeepMonth) {
            lunarMonth = "闰" + lunarMonth;
        }
        return lunarCalendar.tiangan + lunarCalendar.dizhi + "年"
                + lunarMonth + lunarCalendar.dayname;
    }

    /**
     * 描述： 生成阳历。
     * @param year 年
     * @param monthInfo 月
     * @param day 日
     * @return 阳历
     */
    public static DateInfo LunarStr2New(int year,
            MonthInfo monthInfo, int day) {
        DateInfo lunarCalendar = getDateInfo(year, monthInfo, day);
        return CalendarConvert.Lunar2New(lunarCalendar);
    }

    public static LunarInfo New2Lunar(int year, int month, int day) {
        MonthInfo monthInfo = new MonthInfo();
        // Solar dates have no leap month, so the flag is always false here.
        monthInfo.setLeapFlag(false);
        monthInfo.setMonth(month);
        DateInfo newCalendar = getDateInfo(year, monthInfo, day);
        return CalendarConvert.New2LunarStr(newCalendar);
    }

    /**
     * 描述： 若year = 0（提醒日为阳历），农历月固定显示为12个月
     * 否则若该年有闰月，在其后插入对应闰月
     * @param year 0:阳历
     * @return String[] 对应农历月
     */
    public static String[] getLunarMonthArray(int year) {
        List<String> list = new LinkedList<String>();
        for (int i = 0, l = ConstantDefine.LUNAR_MONTH_ARRAY.length; i < l; i++) {
            list.add(ConstantDefine.LUNAR_MONTH_ARRAY[i]);
        }
        if (year != 0) {
            // 返回某一年的闰月 return 1-12闰月,0,表示没有闰月
            int leapMonth = CalendarConvert.getLeapMonth(year);
            if (leapMonth != 0) {
                // Index leapMonth places the leap month right after the regular month of the same
                // number. For example, leap month 4 goes at index 4, giving 13 entries.
                list.add(leapMonth, "闰" + ConstantDefine.LUNAR_MONTH_ARRAY[leapMonth - 1]);
            }
        }
        String[] monthArray = new String[list.size()];
        return list.toArray(monthArray);
    }

    /**
     * 描述： 返回某一农历月的各日名称
     * @param year 0:阳历
     * @param monthInfo 月份及是否闰月
     * @return String[] 对应农历日
     */
    public static String[] getLunarDayArray(int year,
            MonthInfo monthInfo) {
        int dayCount = 0;
        if (year == 0) {// year = 0 为阳历
            // With no lunar year to query, a fixed 30 days is offered.
            dayCount = 30;
        } else if (monthInfo.getLeapFlag()) {

            // A year has at most one leap month, so only the year is passed.
            dayCount = CalendarConvert.getDaysOfLeapMonth(year);
        } else {
            dayCount = CalendarConvert.getDaysOfLunarMonth(year,
                    monthInfo.getMonth());
        }
        String[] dayArr = new String[dayCount];
        for (int i = 0; i < dayCount; i++) {
            dayArr[i] = ConstantDefine.LUNAR_DAY_ARRAY[i];
        }
        return dayArr;
    }

    /**
     * 描述： 比较提醒日 和 当前日期
     * 提醒日小（今年的提醒日已过去）返回 true
     * @param cReminderDay
     * @return
     */
    public static boolean isThisYearReminderDayPass(Calendar cReminderDay){
        Calendar cCopy = (Calendar)cReminderDay.clone();
        int y = cCopy.get(Calendar.YEAR);
        int m = cCopy.get(Calendar.MONTH);
        int d = cCopy.get(Calendar.DAY_OF_MONTH);
        cCopy.clear();
        cCopy.set(y, m, d);

        // clear() followed by set() drops the time of day, so today is compared at midnight.
        Calendar c = Calendar.getInstance();
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        d = c.get(Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(y, m, d);

        int compareValue = c.compareTo(cReminderDay);
        if(compareValue == 1){
            return true;
        }
        return false;
    }

    /**
     * This truncates both c1 and c2 in place to midnight, so callers see their objects changed.
     * The order of the arguments does not matter because of Math.abs. For example, 2 Jan and 1 Jan
     * are 86,400,000 ms apart, which divided by 86,400,000 gives 1; the quotient is rounded, so a
     * day of 23 or 25 hours at a change of daylight saving time counts as one.
     */
    public static long countDays(Calendar c1, Calendar c2){
        int y = c1.get(Calendar.YEAR);
        int m = c1.get(Calendar.MONTH);
        int d = c1.get(Calendar.DAY_OF_MONTH);
        c1.clear();
        c1.set(y, m, d);

        y = c2.get(Calendar.YEAR);
        m = c2.get(Calendar.MONTH);
        d = c2.get(Calendar.DAY_OF_MONTH);
        c2.clear();
        c2.set(y, m, d);

        long d1 = c1.getTimeInMillis();
        long d2 = c2.getTimeInMillis();
        long d3 = d1 - d2;
        long days = Math.round(Math.abs(d3) / (1000.0 * 60 * 60 * 24));
        return days;
    }
}
