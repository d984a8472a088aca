/*
 * Checks one password entry against the stored local password. A match sets RESULT_OK and
 * finishes. A mismatch resets the input array and images and shows a toast so the user can try
 * again.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.data.DataController;

import java.util.ArrayList;
import java.util.List;

public class VerifyLocalPasswordActivity extends LocalPasswordActivity {
	/**
	 * Holds one full entry of PASSWORD_SIZE digits; it is the only array given to the parent
	 * through getInputArrays.
	 */
	private int[] mPasswordInput = new int[PASSWORD_SIZE];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle.setText("验证本地密码");
		mInputTip.setText("请输入密码");
		this.initInput(mPasswordInput);
	}
	
	@Override
	protected void clickNumberHelper() {
		String localPassword = DataController.getInstance().getLocalPassword(this);
		String inputPassword = this.getInputPassword(mPasswordInput);
		if(localPassword.equals(inputPassword)){
			this.setResult(RESULT_OK);
			finish();
		}
		else{
			// The array and images are both cleared, so the next attempt starts empty.
			this.initInput(mPasswordInput);
			this.clearAllInputImageView();
			Toast.makeText(this, "密码验证错误，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected List<int[]> getInputArrays() {
		List<int[]> list = new ArrayList<int[]>();
		list.add(mPasswordInput);
		return list;
	}
}
