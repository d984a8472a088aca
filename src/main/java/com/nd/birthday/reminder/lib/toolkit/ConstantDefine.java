/*
 * Shares the twelve lunar month names and thirty day names as constant tables; the private
 * constructor keeps the holder from being instantiated.
 */
package com.nd.birthday.reminder.lib.toolkit;

/**
 * 常量定义：农历月、日的名称（CalendarHelper 按名称反查序号，名称不可重复）
 */
public final class ConstantDefine {
	// 下标为月份减1
	public static final String[] LUNAR_MONTH_ARRAY = { "正月", "二月", "三月",
			"四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };

	// 下标为日期减1
	public static final String[] LUNAR_DAY_ARRAY = { "初一", "初二", "初三", "初四",
			"初五", "初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四",
			"十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四",
			"廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	private ConstantDefine() {
	}
}
