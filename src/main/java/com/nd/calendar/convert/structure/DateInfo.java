/*
 * A mutable date holder with public fields; cloneObj returns an independent copy of all four, so
 * changing the copy leaves the original untouched.
 */
package com.nd.calendar.convert.structure;

/**
 * 日期：公历或农历的年、月、日，农历时 isRunYue 表示闰月。由 CalendarConvert 的本地库填写。
 */
public class DateInfo {
    public int year;
    public int month;
    public int day;
    public boolean isRunYue;

    public DateInfo() {
    }

    public DateInfo cloneObj() {
        DateInfo obj = new DateInfo();
        obj.year = year;
        obj.month = month;
        obj.day = day;
        obj.isRunYue = isRunYue;
        return obj;
    }
}
