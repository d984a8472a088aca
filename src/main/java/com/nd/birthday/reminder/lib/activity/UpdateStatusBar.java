/*
 * Keeps a non-clearable status bar notification that summarises the nearest upcoming reminders and
 * today's solar and lunar date. update either cancels it or runs a new task. doInBackground reads
 * and sorts the reminders into a StatusBarInfo, then onPostExecute turns that info into a
 * RemoteViews notification that opens BirthdayListActivity.
 */
package com.nd.birthday.reminder.lib.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.LabelInfo;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.structure.StatusBarInfo;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;
import com.nd.calendar.convert.structure.LunarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpdateStatusBar extends AsyncTask<Void, Void, StatusBarInfo>{
	private static final int NOTIFY_ID = 791526;
	private Context mCtx;

	public static void update(Context ctx, boolean isHideStatusBar){
		if(isHideStatusBar){
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		    // Cancelling uses the same NOTIFY_ID that onPostExecute posts with, so this removes
		    // that notification.
		    manager.cancel(NOTIFY_ID);
		}
		else{
			// A new task is made on each call because an AsyncTask instance can be executed only
			// once.
			UpdateStatusBar update = new UpdateStatusBar(ctx);
			update.execute();
		}
	}
	
	private UpdateStatusBar(Context ctx){
		this.mCtx = ctx;
	}
	
	@Override
	protected StatusBarInfo doInBackground(Void... params) {
		StatusBarInfo statusBarInfo = new StatusBarInfo();
		this.initNotificationTip(statusBarInfo);
		statusBarInfo.mDate = this.getNotificationDateInfo();
		return statusBarInfo;
	}
	
	@Override
    protected void onPostExecute(StatusBarInfo statusBarInfo) {
		// onPostExecute runs on the UI thread, so the layout is filled only after the background
		// reads finish.
		RemoteViews rv = new RemoteViews(mCtx.getPackageName(), R.layout.permanent_notification);
	    rv.setTextViewText(R.id.title, statusBarInfo.mTitle);
	    rv.setTextViewText(R.id.message, statusBarInfo.mMessage);
	    rv.setTextViewText(R.id.date, statusBarInfo.mDate);
	    
	    Intent notificationIntent = new Intent(mCtx, BirthdayListActivity.class);
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);

	    // Adds the back stack
	    stackBuilder.addNextIntent(notificationIntent);
	    // Gets a PendingIntent containing the entire back stack
	    int REQUEST_CODE = 1580;
	    // FLAG_UPDATE_CURRENT lets each refresh reuse and update the existing PendingIntent with
	    // this request code.
	    PendingIntent contentIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT);

	    NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mCtx).setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent);
	    Notification notification = notificationCompatBuilder.build();
	    notification.contentView = rv;
	    // FLAG_NO_CLEAR keeps the notification from being removed when the user clears
	    // notifications; only update(ctx, true) removes it.
	    notification.flags |= Notification.FLAG_NO_CLEAR;
	    NotificationManager manager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	    manager.notify(NOTIFY_ID, notification);
    }
	
	private void initNotificationTip(StatusBarInfo statusBarInfo){
		List<RemindInfo> allRemindInfoList = DataController.getInstance().getRemindList();
		List<LabelInfo> labelList = new ArrayList<LabelInfo>();
		List<List<RemindInfo>> contactList = new ArrayList<List<RemindInfo>>();
		// sortRemindItems fills contactList with groups, and the first group is treated as the
		// soonest reminders.
		BirthdayListActivity.sortRemindItems(allRemindInfoList, labelList, contactList);
		
		// Both the group list and its first group are checked, so get(0) below cannot fail on an
		// empty list.
		boolean hasRemindItem = (!contactList.isEmpty() && !contactList.get(0).isEmpty());
		if(hasRemindItem){
			List<RemindInfo> recentlyRemindList = contactList.get(0);
			RemindInfo remindInfo = recentlyRemindList.get(0);
			statusBarInfo.mTitle = this.getNotificationTitle(remindInfo.getNextDay());
			statusBarInfo.mMessage = this.getNotificationMessage(recentlyRemindList);
		}
		else{
			statusBarInfo.mTitle = "没有数据";
			statusBarInfo.mMessage = "请添加提醒项";
		}
	}
	
	private String getNotificationTitle(Calendar nextRemindDay){
		Calendar today = Calendar.getInstance();
		// The day difference picks the title: 0, 1 and 2 give the fixed words for today, tomorrow
		// and the day after, and anything else gives the count, e.g. 5 gives "5天后".
		long diff = CalendarHelper.countDays(today, nextRemindDay);
		String result = null;
		if(diff==0){
			result = "今天";
		}
		else if(diff==1){
			result = "明天";
		}
		else if(diff==2){
			result = "后天";
		}
		else{
			result = diff + "天后";
		}
		return result;
	}

	private String getNotificationMessage(List<RemindInfo> recentlyContactList){
		// Only items whose next day equals the first item's are kept; compareTo compares exact
		// time values, so the calendars must match fully. Example: A and B on day X and C on day
		// X+1 leave A and B.
		Calendar recentlyDay = recentlyContactList.get(0).getNextDay();
		List<RemindInfo> filterList = new ArrayList<RemindInfo>();
		filterList.add(recentlyContactList.get(0));
		int contactSize = recentlyContactList.size();
		for(int i=1; i<contactSize; ++i){
			RemindInfo remindInfo = recentlyContactList.get(i);
			Calendar nextRemindDay = remindInfo.getNextDay();
			int compValue = nextRemindDay.compareTo(recentlyDay);
			if(compValue==0){
				filterList.add(remindInfo);
			}
		}
		
		List<RemindInfo> recentlyBirthdayList = new ArrayList<RemindInfo>();
		List<RemindInfo> recentlyMemorialdayList = new ArrayList<RemindInfo>();
		List<RemindInfo> recentlyFestivalList = new ArrayList<RemindInfo>();
		for(RemindInfo remindInfo : filterList){
			int remindType = remindInfo.getType();
			// Type 1 goes to the birthday list, 3 to the memorial list and 2 to the festival list;
			// other types are dropped from the message.
			if(remindType == 1){
				recentlyBirthdayList.add(remindInfo);
			}
			else if(remindType == 3){
				recentlyMemorialdayList.add(remindInfo);
			}
			else if(remindType == 2){
				recentlyFestivalList.add(remindInfo);
			}
		}
		int recentlyBirthdaySize = recentlyBirthdayList.size();
		int recentlyMemorialdaySize = recentlyMemorialdayList.size();
		int recentlyFestivalSize = recentlyFestivalList.size();
		StringBuffer sb = new StringBuffer();
		// For each category, one item shows its title, and several show the first title plus a
		// count. Example: birthdays A and B plus festival F give "A等2人生日、F".
		if(recentlyBirthdaySize==1){
			sb.append(recentlyBirthdayList.get(0).getTitle()).append("生日");
		}
		else if(recentlyBirthdaySize>1){
			sb.append(recentlyBirthdayList.get(0).getTitle()).append("等").append(recentlyBirthdaySize).append("人生日");
		}

		if(recentlyMemorialdaySize==1){
			// The separator is added only when an earlier category already wrote text, so the
			// message never starts with one.
			if(sb.length()!=0){
				sb.append('、');
			}
			sb.append(recentlyMemorialdayList.get(0).getTitle());
		}
		else if(recentlyMemorialdaySize>1){
			if(sb.length()!=0){
				sb.append('、');
			}
			sb.append(recentlyMemorialdayList.get(0).getTitle()).append("等").append(recentlyMemorialdaySize).append("个纪念日");
		}

		if(recentlyFestivalSize==1){
			if(sb.length()!=0){
				sb.append('、');
			}
			sb.append(recentlyFestivalList.get(0).getTitle());
		}
		else if(recentlyFestivalSize>1){
			if(sb.length()!=0){
				sb.append('、');
			}
			sb.append(recentlyFestivalList.get(0).getTitle()).append("等").append(recentlyFestivalSize).append("个节日");
		}
		
		return sb.toString();
	}
	
	private String getNotificationDateInfo(){
		StringBuffer sb = new StringBuffer();

		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added; the same 1-based month goes to the display
		// text and to New2Lunar.
		int month = today.get(Calendar.MONTH) + 1;
		int day = today.get(Calendar.DAY_OF_MONTH);
		sb.append(month).append("月").append(day).append("日").append(' ');

		int year = today.get(Calendar.YEAR);
		LunarInfo lunar = CalendarHelper.New2Lunar(year, month, day);
		sb.append(lunar.monthname).append("月").append(lunar.dayname).append(" ").append("星期");
		
		int weekday = today.get(Calendar.DAY_OF_WEEK);
		// Each DAY_OF_WEEK constant adds one character after "星期", giving the weekday name.
		switch (weekday) {
		case Calendar.SUNDAY:	//星期日
			sb.append('日');
			break;
		case Calendar.MONDAY:	//星期一
			sb.append('一');
			break;
		case Calendar.TUESDAY://星期二
			sb.append('二');
			break;
		case Calendar.WEDNESDAY://星期三
			sb.append('三');
			break;
		case Calendar.THURSDAY://星期四
			sb.append('四');
			break;
		case Calendar.FRIDAY://星期五
			sb.append('五');
			break;
		case Calendar.SATURDAY://星期六
			sb.append('六');
			break;
		}
		
		return sb.toString();
	}
}
