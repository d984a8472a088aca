/*
 * Splash screen that waits briefly off the UI thread, then tries to restore the last signed-in
 * user and opens the birthday list. The user found, or null, is stored in the shared
 * DataController before the list activity starts.
 */
package com.nd.birthday.reminder.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nd.birthday.reminder.lib.activity.BirthdayListActivity;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

public class MainActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new GotoNextActivity().execute(); // 自动登录 并跳转到下一个界面
	}
	
	private void skipMainActivity(UserInfo userInfo) {
        DataController dc = DataController.getInstance();
        dc.setUserInfo(userInfo);

        Intent intent = new Intent(this, BirthdayListActivity.class);
        startActivity(intent);
        // Finishing the splash removes it from the back stack, so pressing back in the list does
        // not return here.
        finish();
	}
	
	private class GotoNextActivity extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The 1.5-second pause runs in doInBackground, so the layout stays visible without
            // blocking the UI thread; an interruption just ends the wait early.
            try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				
			}
			return null;
		}

		@Override
        protected void onPostExecute(Void aVoid) {
			// 检测到登陆过的用户就登陆
			
			final Context context = MainActivity.this;

			// Lookup order is the login platform's cached user first, then LoginPro's stored user;
			// only the second path can start a fresh login.
			UserInfo userInfo = NdLoginplatform.getInstance(0).getLastUserInfo(context);
			if (userInfo == null) {
				userInfo = LoginPro.getInstance(context).getLastUserInfo();
                    // A missing user or a zero UAP uid counts as not logged in, so the list opens
                    // with no user.
                    if(userInfo == null || userInfo.getUapUid() == 0){
                    	skipMainActivity(null);
                    } else {
                    	// Navigation happens only when the login process reports completion; the
                    	// before-finish hook does nothing.
                    	NdLoginplatform.getInstance(0).loginForLastUser(context, new NdMiscCallbackListener.IProcessListener() {
							@Override
							public void onFinishLoginProcess(UserInfo user) {
								skipMainActivity(user);
							}

							@Override
							public void onBeforeFinishLoginProcess(UserInfo userInfo) {

							}
						});
                    }
				
			} else {
				skipMainActivity(userInfo);
			}
		}
		
	}

}
