/*
 * Base activity that carries the shared DataController's user info and remind list across activity
 * recreation, and opens and closes a Flurry analytics session with each start and stop.
 * onSaveInstanceState copies the remind list into the Bundle. When a saved state exists, onCreate
 * rebuilds a priority queue ordered by Utils.sRemindInfoCmp from that list and hands it back to
 * the controller.
 */
package com.nd.birthday.reminder.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/** 所有Activity的基类，主要是实现使Activity能使用系统提供的屏幕翻转机制。 */
public class BaseActivity extends Activity {

	private static final String USER_INFO = "user_info";
	private static final String REMIND_QUEUE = "remind_queue";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataController dc = DataController.getInstance();
		if(savedInstanceState != null){
			dc.setUserInfo((UserInfo) savedInstanceState.getSerializable(USER_INFO));
			// The capacity of 10 is only the starting size; the queue grows as items are added and
			// keeps them in comparator order.
			PriorityBlockingQueue<RemindInfo> queue = new PriorityBlockingQueue<RemindInfo>(10, Utils.sRemindInfoCmp);
			ArrayList<RemindInfo> list = savedInstanceState.getParcelableArrayList(REMIND_QUEUE);
			// onSaveInstanceState below stores a list here even when the controller had none (it
			// is then empty), so a state saved by this class yields a list to iterate.
			for(RemindInfo m: list){
				queue.add(m);
			}
			dc.setRemindQueue(queue);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DataController dc = DataController.getInstance();
		outState.putSerializable(USER_INFO , dc.getUserInfo());
		// Copied into an ArrayList because putParcelableArrayList takes only that type; a null
		// list from the controller is saved as an empty one.
		ArrayList<RemindInfo> listForSave = new ArrayList<RemindInfo>();
		List<RemindInfo> list = dc.getRemindList();
		if(list != null){
			for(RemindInfo m: list){
				listForSave.add(m);
			}
		}
		outState.putParcelableArrayList(REMIND_QUEUE, listForSave);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so a session spans the time the activity is started.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this); 
	}

}
