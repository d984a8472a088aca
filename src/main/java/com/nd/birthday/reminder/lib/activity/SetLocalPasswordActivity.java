/*
 * Reuses AlterLocalPasswordActivity's two-pass entry to set a new password: the first full entry
 * switches the prompt to confirmation, and the second hands both arrays to the parent's completion
 * check.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SetLocalPasswordActivity extends AlterLocalPasswordActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("设置本地密码");
		mInputTip.setText("请输入密码");
	}
	
	@Override
	protected void clickNumberHelper() {
		// Until the second pass ends, only the prompt changes and the input images are cleared for
		// re-entry.
		if(isSecondTimeInputFinish()){
			this.callWhenSecondTimeInputFinish("本地密码保护已启用，请牢记密码", "密码确认失败，请重新输入");
		}
		else{
			mInputTip.setText("请确认密码");
			clearAllInputImageView();
		}
	}
	
	@Override
	protected List<int[]> getInputArrays() {
		List<int[]> list = new ArrayList<int[]>();
		list.add(mInputFirstTime);
		list.add(mInputSecondTime);
		return list;
	}
}
