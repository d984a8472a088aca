/*
 * Shows a list of remind options with checkboxes and, on OK, turns the checked rows into a new
 * RemindMode for the caller. RemindModeAdapter owns the check state and is filled from the mode
 * passed to the constructor. The reminder hour and minute come from DataController settings rather
 * than from the dialog. Cancel closes without building anything.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.adapter.RemindModeAdapter;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.structure.RemindMode;

import java.util.ArrayList;
import java.util.List;

public class RemindModeDlg extends Dialog implements View.OnClickListener {
	private RemindMode mRemindMode;
	private OnSelectRemindModeListener mSelectListener;
	/**
	 * Is not used by the dialog itself; it is passed into the RemindMode built on OK.
	 */
	private RemindMode.OnRemindModeChangeListener mModeChangeListener;
	private RemindModeAdapter mAdapter;

	public interface OnSelectRemindModeListener {
		/**
		 * 用户点确定时会回调这个方法
		 */
		void onSelectRemindMode(RemindMode remindMode);
	}

	public RemindModeDlg(Context context, RemindMode remindMode,
			OnSelectRemindModeListener selectListener,
			RemindMode.OnRemindModeChangeListener modeChangeListener) {
		super(context);
		mRemindMode = remindMode;
		mSelectListener = selectListener;
		mModeChangeListener = modeChangeListener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remind_mode);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		// The adapter is created in onCreate, so onClick relies on the dialog having been shown
		// before OK can be pressed.
		mAdapter = new RemindModeAdapter(getContext(), mRemindMode);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		final int ID = v.getId();
		if (ID == R.id.ok) {
			if (null != mSelectListener) {
				RemindMode rm = new RemindMode();
				boolean[] checkStates = mAdapter.getCheckState();
				List<Integer> list = new ArrayList<Integer>();
				// Every row except the last is added as its index, so if rows 0 and 2 of five are
				// checked, the list is [0, 2].
				for (int i = 0; i < checkStates.length - 1; i++) {
					if (checkStates[i]) {
						list.add(i);
					}
				}
				// 最后一项为自定义提醒
				String customName = null;
				// A checked last row gives an empty custom name; otherwise it stays null.
				if (checkStates[checkStates.length - 1]) {
					customName = "";
				}
				Context context = getContext();
				DataController controller = DataController.getInstance();
				// The hour and minute are read from DataController's stored settings, not from the
				// dialog.
				int h = controller.getRemindHour(context);
				int m = controller.getRemindMinute(context);
				// The result is a new RemindMode, so the mode passed to the constructor is left as
				// it was.
				rm.setRemindMode(list, customName, h, m, mModeChangeListener);
				mSelectListener.onSelectRemindMode(rm);
			}
			dismiss();
		} else if (ID == R.id.cancel) {
			dismiss();
		}
	}
}
