/*
 * Holds the title, message and date strings for a status-bar entry.
 */
package com.nd.birthday.reminder.lib.structure;

public class StatusBarInfo {
	public String mTitle;		//状态栏标题
	public String mMessage;		//状态栏消息
	public String mDate;		//状态栏日期
}
