/*
 * Holds constants shared by the activity package: two popup window types and a set of message
 * codes from 0x101 to 0x10D, each one distinct. It also holds mutable static state: two remind
 * display flags and a RemindInfo that screens share through this class.
 */
package com.nd.birthday.reminder.lib.activity;

import com.nd.birthday.reminder.lib.structure.RemindInfo;

public class RemindConst {

	public final class POPUP_WINDOW_TYPE {
		public static final int BOTTOM_SETTING =1 ;
		public static final int TOP_SETTING = 2; 
	}

	public final class MSG_WHAT {

		public static final int BP_REMIND = 0x101;
		public static final int BP_NOT_REMIND = 0x102;
		public static final int BP_DELETE = 0x103;
		public static final int BP_FINISH = 0x104;
		public static final int BP_PHONE = 0x105;
		public static final int BP_MSG = 0x106;
		public static final int BP_EMAIL = 0x107;
		public static final int BP_SAVE = 0x108;

		public static final int TP_GROUP_ACTION = 0x109;
		public static final int TP_SETTING = 0x10A;
		public static final int REMIND_WAYS_SURE = 0x10B;
		public static final int REMIND_WAYS_CANCEL = 0x10C;
		public static final int GROUPS_ACTION = 0x10D;

	}

	// 任务栏提醒显示
	public static boolean TASK_BAR_REMIND = true;
	// 桌面提醒显示
	public static boolean DESK_REMIND = true;

	/**
	 * -1 and -2 are the values Android uses for MATCH_PARENT and WRAP_CONTENT in
	 * ViewGroup.LayoutParams.
	 */
	public static final int FP = -1;// fill parent
	public static final int WC = -2;// wrap content

	// 提醒项的信息
	public static RemindInfo REMINDINFO;

}
