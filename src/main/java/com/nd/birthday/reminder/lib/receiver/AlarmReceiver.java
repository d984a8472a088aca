/*
 * Turns an alarm broadcast into status-bar notifications, one per entry in the intent's alarm_text
 * list. Each notification opens BirthdayListActivity with the uid and the guid at the same index
 * of alarm_item_guid, so the two lists must line up. getAlarmText rewrites each entry's date as a
 * relative day count. Only the last notification gets sound or vibration, and the controller then
 * schedules the next alarm.
 */
package com.nd.birthday.reminder.lib.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.activity.BirthdayListActivity;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.data.RingtoneHelper;
import com.nd.birthday.reminder.lib.toolkit.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String UID = "uid";
	public static final String ITEM_GUID = "item_guid";

	@Override
	public void onReceive(Context context, Intent intent) {
		RingtoneHelper.checkRingtone(context);

		String appName = context.getResources().getString(R.string.app_name);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		DataController controller = DataController.getInstance();
		// Set to -1 when the intent carries no uid; the value is passed on unchanged to the
		// activity.
		long uid = intent.getLongExtra(UID, -1);
		ArrayList<String> alarmItemGuidList = intent
				.getStringArrayListExtra("alarm_item_guid");

		ArrayList<String> alarmTextList = intent
				.getStringArrayListExtra("alarm_text");
		if (alarmTextList != null) {
			final int size = alarmTextList.size();
			for (int i = 0; i < size; i++) {
				String alarmText = getAlarmText(alarmTextList.get(i));
				// Entries that split into fewer than four fields yield null and get no
				// notification.
				if (!TextUtils.isEmpty(alarmText)) {
					// build notification
					NotificationCompat.Builder nb = new NotificationCompat.Builder(
							context).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(appName + "提醒您：")
							.setContentText(alarmText).setAutoCancel(true);

					// play media / vibrate
					if (i == size - 1) {
						// Reached only for the last entry, so a batch alerts once. Manner 1 plays
						// sound, 2 vibrates, 3 does both, and any other value does neither.
						int manner = controller.getRemindManner(context);
						if (manner == 1) {
							playSound(context);
						} else if (manner == 2) {
							vibrate(nb);
						} else if (manner == 3) {
							playSound(context);
							vibrate(nb);
						}
					}

					// add intent
					Intent resultIntent = new Intent(context,
							BirthdayListActivity.class);
					resultIntent.putExtra(UID, uid);
					resultIntent.putExtra(ITEM_GUID,
							alarmItemGuidList.get(i));
					/*
					 * The stack builder object will contain an artificial back
					 * stack for the started Activity. This ensures that
					 * navigating backward from the Activity leads out of your
					 * app to the Home screen.
					 */
					int id = (int) System.currentTimeMillis() + i;
					// The current time plus the entry's index serves as both notification id and
					// request code, keeping notifications of one alarm and of different alarms apart.
					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent(id,
									PendingIntent.FLAG_UPDATE_CURRENT);
					nb.setContentIntent(resultPendingIntent);

					// Builds the notification and issues it.
					mNotificationManager.notify(id, nb.build());
				}
			}
		}

		// Runs even when the intent held no texts, so the next alarm is scheduled after every
		// delivery.
		controller.setNextAlarm(context);
	}

	/**
	 * Expects year, month and day separated by dots or spaces, then the text. Only the fourth
	 * field is appended, so any later fields are dropped. The same day gives 今天. Otherwise the
	 * text is CalendarHelper.countDays followed by 后 when the date lies ahead or 前 when it has
	 * passed.
	 */
	private String getAlarmText(String alarmText) {
		String s = null;
		if (alarmText != null) {
			Pattern p = Pattern.compile("[. ]");
			String[] array = TextUtils.split(alarmText, p);

			if (array.length >= 4) {
				Calendar c = Calendar.getInstance();
				// The month field counts from 1 and Calendar months count from 0, so 5 becomes 4.
				c.set(Integer.valueOf(array[0]),
						Integer.valueOf(array[1]) - 1,
						Integer.valueOf(array[2]));

				Calendar now = Calendar.getInstance();
				long daysLeft = CalendarHelper.countDays(c, now);

				String text;
				if (daysLeft == 0) {
					text = "今天";
				} else {
					String suffix;
					if (now.before(c)) {
						suffix = "后";// 今天有可能小于目标日期
					} else {
						suffix = "前";
					}

					text = String.format(Locale.getDefault(), "%d天%s", daysLeft,
							suffix);
				}

				s = text + array[3];
			}
		}

		return s;
	}

	/**
	 * The player from RingtoneHelper is handed to the controller only when one was returned.
	 */
	private void playSound(Context context) {
		MediaPlayer mp = RingtoneHelper.playCurrentSound(context);
		if (mp != null) {
			DataController controller = DataController.getInstance();
			controller.setAlarmMediaPlayer(mp);
		}
	}

	private void vibrate(NotificationCompat.Builder nb) {
		// Android reads the array as wait, on, off, on in milliseconds: no delay, 500 on, 250 off,
		// 500 on.
		long[] pattern = new long[4];
		pattern[1] = 500;
		pattern[2] = 250;
		pattern[3] = 500;
		nb.setVibrate(pattern);
	}
}
