/*
 * Reloads all reminders into the controller's queue on each broadcast. Then, only when the
 * status-bar flag is on, it refreshes the status-bar entry and schedules the next refresh time.
 */
package com.nd.birthday.reminder.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nd.birthday.reminder.lib.activity.UpdateStatusBar;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;

import java.util.concurrent.PriorityBlockingQueue;

public class UpdateStatusBarReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		PriorityBlockingQueue<RemindInfo> pbq = new TableRemind().getAllRemindItems(context);
		DataController controller = DataController.getInstance();
		controller.setRemindQueue(pbq);
		if(controller.getStatusBarFlag(context)) {
			boolean enterApp = false;
			UpdateStatusBar.update(context, enterApp);
			// The next update time is set only inside this branch, so no new time is set while the
			// flag is off.
			Utils.setStatusBarNextUpdateTime(context);
		}
	}
}
