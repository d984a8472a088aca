/*
 * A plain holder of public text fields with no behaviour; each field starts as null or false.
 */
package com.nd.calendar.convert.structure;

/**
 * 农历日期的文字：年的天干地支、月名、日名、生肖，isLeepMonth 表示闰月。由 CalendarConvert 的本地库填写。
 */
public class LunarInfo {
    public String tiangan;
    public String dizhi;
    public String monthname;
    public String dayname;
    public String shenxiao;
    public boolean isLeepMonth;
}
