/*
 * After boot, restores the last logged-in user into DataController, reloads every stored reminder
 * into its queue and schedules the next alarm. The user is set first, and the alarm is set last,
 * after the queue is replaced.
 */
package com.nd.birthday.reminder.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.concurrent.PriorityBlockingQueue;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		UserInfo userInfo = LoginPro.getInstance(context).getLastUserInfo();
		DataController controller = DataController.getInstance();
		controller.setUserInfo(userInfo);
		PriorityBlockingQueue<RemindInfo> pbq = new TableRemind().getAllRemindItems(context);
		controller.setRemindQueue(pbq);
		controller.setNextAlarm(context);
	}
}
