/*
 * Shows a borderless dialog with the SD-card install tip from its layout. The dialog is itself the
 * click listener, so its single OK button dismisses it.
 */
package com.nd.birthday.reminder.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nd.birthday.reminder.lib.R;

/**
 * 提示：软件安装在SD卡上，手机重启后可能收不到提醒。点确定关闭。
 */
public class InstallTipDlg extends Dialog implements View.OnClickListener {

	public InstallTipDlg(Context context) {
		super(context);

		// requestWindowFeature must come before setContentView, so it runs in the constructor. The
		// transparent background leaves only the layout's own shape visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.install_in_sdcard_tip);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
