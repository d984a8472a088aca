/*
 * Base for screens that ask for a password twice and store it only when both entries match.
 * Subclasses fill mInputFirstTime and mInputSecondTime through the parent's input helpers and poll
 * isSecondTimeInputFinish. They then call callWhenSecondTimeInputFinish with the success and
 * failure messages to show.
 */
package com.nd.birthday.reminder.lib.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.data.DataController;

/**设置、修改密码的Activity继承此Activity*/
public abstract class AlterLocalPasswordActivity extends LocalPasswordActivity {

	//用来保存：第一次输入
	protected int[] mInputFirstTime = new int[PASSWORD_SIZE];
	//用来保存：第二次输入
	protected int[] mInputSecondTime = new int[PASSWORD_SIZE];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arrays are reset here, after the parent's onCreate, so each holds PASSWORD_SIZE
		// entries in the parent's empty state before any key is pressed.
		initInput(mInputFirstTime);
		initInput(mInputSecondTime);
	}
	
	protected boolean isSecondTimeInputFinish(){
		return isInputFinish(mInputSecondTime);
	}

	/**第一次和第二次输入是否相等*/
	protected boolean isInputEqual(){
		for(int i = 0; i < PASSWORD_SIZE; i++){
			if(mInputFirstTime[i] != mInputSecondTime[i]){
				return false;
			}
		}
		return true;
	}
	
	/**完成第二次输入后设置 返回/提示 的处理过程*/
	protected void callWhenSecondTimeInputFinish(String successTip, String failTip) {
		// On a match the second entry is stored through DataController and the screen closes. On a
		// mismatch only the second entry and the input images are reset, so the first entry is
		// kept and the user retypes only the confirmation.
		if(isInputEqual()){
			DataController.getInstance().setLocalPassword(this, getInputPassword(mInputSecondTime));
			Toast.makeText(this, successTip, Toast.LENGTH_SHORT).show();
			finish();		
		}else{
			initInput(mInputSecondTime);
			clearAllInputImageView();
			Toast.makeText(this, failTip, Toast.LENGTH_SHORT).show();
		}
	}
	
}
