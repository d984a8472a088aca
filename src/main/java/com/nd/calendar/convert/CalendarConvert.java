/*
 * JNI bridge to a native library for Gregorian-to-lunar and lunar-to-Gregorian date conversion and
 * lunar-year queries. The static block loads the library when the class is first used.
 */
package com.nd.calendar.convert;

import com.nd.calendar.convert.structure.DateInfo;
import com.nd.calendar.convert.structure.LunarInfo;

public final class CalendarConvert {
    static {
        // If the library cannot be loaded, class initialization throws UnsatisfiedLinkError, and
        // none of the native methods below can be called.
        System.loadLibrary("CalendarConvert");
    }

    /*
     * 公历转农历
     * dateInfo[in]: 公历日期，
     * return: 农历日期
     * */
    public static native DateInfo New2Lunar(DateInfo dateInfo);

    /*
     * 公历转农历
     * dateInfo[in]: 公历日期，
     * return: 农历日期
     * */
    public static native LunarInfo New2LunarStr(DateInfo dateInfo);

    /*
     * 农历转公历
     * return: 公历日期
     * */
    public static native DateInfo Lunar2New(DateInfo dateInfo);

    /*
     * 获取年份的闰月月份，没有为0
     * */
    public static native int getLeapMonth(int nYear);

    /*
     * 判断公历年是否为闰年
     * */
    public static native boolean isLeapYear(int nYear);

    public static native int getDaysOfLunarMonth(int nYear, int nMonth);

    public static native int getDaysOfLeapMonth(int nYear);

    /**
     * The double return type lets the result carry a fractional day count from the start of nYear.
     */
    public static native double getDaysOfJieQiFromBeginningOfTheYear(int nYear, int nIndex);
}
