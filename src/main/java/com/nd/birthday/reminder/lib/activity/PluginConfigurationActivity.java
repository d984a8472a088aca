/*
 * Settings screen for the reminder plugin that shows the account name, app version, status-bar and
 * local-password switches, the default reminder time and the last sync time, with every row click
 * going through one shared listener. Each setting is read from and written to the DataController
 * singleton. Switching account keeps the current reminder list when nobody was logged in. It then
 * logs in, asks for the local password when one exists (request 1371), and finally runs LoadData,
 * which adds the kept reminders to the new account. Sync runs TableRemind.sync in the background,
 * and on success reloads the queue, resets the alarm and stores the time that refreshSyncUI shows.
 */
package com.nd.birthday.reminder.lib.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nd.birthday.reminder.lib.R;
import com.nd.birthday.reminder.lib.data.DataController;
import com.nd.birthday.reminder.lib.db.TableRemind;
import com.nd.birthday.reminder.lib.structure.RemindInfo;
import com.nd.birthday.reminder.lib.toolkit.Utils;
import com.nd.birthday.reminder.lib.upgrade.GetNewVersionProgress;
import com.nd.birthday.reminder.lib.view.SaveConfirmDlg;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.suggest.NdSuggestplatform;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.PriorityBlockingQueue;

public class PluginConfigurationActivity extends BaseActivity {

    private Context mContext;
    private TextView tvTopTitle;
    private ImageButton btnRight;
    private Button btnTopBack;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlPluginVersion;
    private TextView tvStatusBarStatus;
    private TextView tvLocalPasswordStatus;
    private TextView tvAccountDetail;
    private TextView tvVersion;
    /**
     * Reminders captured before a user switch when no one was logged in; changeAccountSuccess
     * hands them to LoadData to add to the new account, and null means nothing to carry over.
     */
    private List<RemindInfo> mOldAccountList = null;

	private TextView tvSyncTime;
    
    private TextView tvRemindTimeDefaultDetail;
    
    /**
     * Dispatches on the clicked view's id; a row only reaches here if iniTopView or iniView
     * registered this listener on it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                
                if (id == R.id.rlRemindConfiguration) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, RemindConfigurationActivity.class);
                    startActivity(intent);
                }
				else if (id == R.id.rlImportBirths) {
					Intent intent = new Intent();
					intent.setClass(mContext, ImportDataActivity.class);
					startActivity(intent);
				}
                
                else if (id == R.id.btnTopBack) {
                    finish();
                }
                else if (id == R.id.sync) {
                    onClickSync();
                }
                else if (id == R.id.rlMyInfo
                    ) {
                    startLoginAcitvity();
                }
                else if (id == R.id.rlFeedback) {
                    
                    // 提交意见反馈
                    UserInfo userInfo = DataController.getInstance().getUserInfo();
                    // A feedback submission made while logged out is sent with uid 0.
                    long uid = 0;
                    if (userInfo == null) {
                        uid = 0;
                    }
                    else {
                        uid = userInfo.getUapUid();
                    }
                    
                    NdSuggestplatform.getInstance().showSuggestSubmit(mContext,
                                                                      uid,
                                                                      DataController.getInstance().getAppId()
                                                                      + "",
                                                                      getString(R.string.app_name));
                }
                else if (id == R.id.rlPluginVersion) {
                    
                    // 获取新版本
                    GetNewVersionProgress newVersion = new GetNewVersionProgress(false, mContext,
                                                                                 R.string.check_version);
                    newVersion.Execute();
                }

                else if (id == R.id.rlRemindTimeDefault) {
                    onSelectRemindTime();
                }
                else if (id == R.id.rlStatusBar) {
                    onClickeStatusBarConfig();
                }
                else if (id == R.id.rlLocalPassword) {
                    onClickLocalPassword();
                }
                else if (id == R.id.rlHelp) {
                    onClickHelp();
                }
            }
        };
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set first because the listener, dialogs and both AsyncTasks use mContext as their
        // Context.
        mContext = this;
        setContentView(R.layout.plugin_configuration);
        
        // Order matters: setData writes tvStatusBarStatus and tvLocalPasswordStatus (found in
        // iniTopView) and tvAccountDetail and tvVersion (found in iniView), so both must run
        // before it.
        iniTopView();
        iniView();
        setData();
    }
    
    private void iniTopView() {
        tvTopTitle = (TextView) findViewById(R.id.tvTopTitleName);
        tvTopTitle.setText(R.string.configuration);
        
        btnRight = (ImageButton) findViewById(R.id.btnTopRight);
        // INVISIBLE rather than GONE, so the hidden button still takes its place in the title bar
        // layout.
        btnRight.setVisibility(View.INVISIBLE);
        
        btnTopBack = (Button) findViewById(R.id.btnTopBack);
        btnTopBack.setOnClickListener(clickListener);
        
        tvStatusBarStatus = (TextView) findViewById(R.id.tvStatusBarStatus);
        tvLocalPasswordStatus = (TextView) findViewById(R.id.tvLocalPasswordStatus);
    }
    
    private void iniView() {
        RelativeLayout rlRemindConfiguration = (RelativeLayout) findViewById(R.id.rlRemindConfiguration);
        rlRemindConfiguration.setOnClickListener(clickListener);

        findViewById(R.id.rlMyInfo).setOnClickListener(clickListener);

		RelativeLayout rlImportBirths = (RelativeLayout) findViewById(R.id.rlImportBirths);
		rlImportBirths.setOnClickListener(clickListener);

        this.tvAccountDetail = (TextView) findViewById(R.id.tvAccountDetail);
        this.rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
        this.rlPluginVersion = (RelativeLayout) findViewById(R.id.rlPluginVersion);
        
        findViewById(R.id.rlStatusBar).setOnClickListener(clickListener);
        findViewById(R.id.rlLocalPassword).setOnClickListener(clickListener);
        this.tvRemindTimeDefaultDetail = (TextView) findViewById(R.id.tvRemindTimeDefaultDetail);
        // Needs tvRemindTimeDefaultDetail, which is assigned on the line above.
        setRemindTimeText();
        
        // Only looked up here; its text and visibility are set by refreshSyncUI from onResume.
        this.tvSyncTime = (TextView)findViewById(R.id.tvSyncTime);
        
        this.tvVersion = (TextView) findViewById(R.id.tvVersion);
        
        findViewById(R.id.sync).setOnClickListener(clickListener);
        findViewById(R.id.rlHelp).setOnClickListener(clickListener);

        this.rlPluginVersion.setOnClickListener(clickListener);
        
        this.rlFeedback.setOnClickListener(clickListener);
        
        findViewById(R.id.rlRemindTimeDefault).setOnClickListener(clickListener);
    
    }
    
    private void setData() {
        
        DataController instance = DataController.getInstance();
        
        UserInfo userInfo = instance.getUserInfo();
        String username;
        if (userInfo == null) {
            // Placeholder text shown while no user is logged in.
            username = "未登录";
        }
        else {
            username = userInfo.getUserName();
        }
        this.tvAccountDetail.setText(username);
        this.tvVersion.setText(this.getVersionName());
        
        // The row shows the open or close label according to the stored flag.
        if (instance.getStatusBarFlag(mContext)) {
            tvStatusBarStatus.setText(R.string.open);
        }
        else {
            tvStatusBarStatus.setText(R.string.close);
        }
        
        refreshLocalPasswordUI();
        
    }
    
    private void refreshLocalPasswordUI() {
        String localPassword = DataController.getInstance().getLocalPassword(mContext);
        // A null or empty stored password counts as protection switched off.
        if (TextUtils.isEmpty(localPassword)) {
            tvLocalPasswordStatus.setText(R.string.close);
        }
        else {
            tvLocalPasswordStatus.setText(R.string.open);
        }
    }
    
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 1);
            // The version is prefixed with V, so versionName "2.1" shows "V2.1"; if the package
            // lookup fails, an empty string is shown.
            version = "V" + packInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        
        return version;
    }
    
    private void onSelectRemindTime() {
        
        final DataController instance = DataController.getInstance();
        
        int hour = instance.getRemindHour(this);
        int minute = instance.getRemindMinute(this);
        
        // The picker opens at the stored time in 24-hour mode, because of the true argument. On
        // confirm the time is saved first, and the label is then read back from storage.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                instance.setRemindTime(mContext, hourOfDay, minute);
                setRemindTimeText();
            }
            
        }, hour, minute, true);
        
        dialog.show();
    }
    
    private void setRemindTimeText() {
        DataController instance = DataController.getInstance();
        
        int hour = instance.getRemindHour(this);
        int minute = instance.getRemindMinute(this);
        
        // Both parts are zero-padded to two digits, e.g. hour 8 and minute 5 give "08:05".
        tvRemindTimeDefaultDetail.setText(String.format("%02d:%02d", hour, minute));
    }

    private void onClickSync() {
        
        final DataController instance = DataController.getInstance();
        
        // When logged in, sync starts at once. Otherwise the last user known to the login platform
        // is logged in again without the login screen, and if there is none a toast asks the user
        // to log in.
        boolean isLogin = instance.isLogin();
        
        if (isLogin) {
            
            new SyncData().execute();
        }
        else {
            UserInfo userInfo = NdLoginplatform.getInstance(0).getLastUserInfo(mContext);
            if (userInfo == null) {
                Toast.makeText(mContext, "请先登录后才能使用同步功能", Toast.LENGTH_SHORT)
                     .show();
            }
            else {
                
                NdLoginplatform.getInstance(0).loginForUser(mContext, userInfo,
                                                            new NdMiscCallbackListener.IProcessListener() {
                    
                    @Override
                    public void onFinishLoginProcess(UserInfo user) {
                        // A failed re-login shows the same login-required toast; on success the
                        // user is stored before the sync starts.
                        if (user == null) {
                            Toast.makeText(mContext, "请先登录后才能使用同步功能", Toast.LENGTH_SHORT)
                                 .show();
                        }
                        else {
                            instance.setUserInfo(user);
                            new SyncData().execute();
                        }
                    }
                    
                    @Override
                    public void onBeforeFinishLoginProcess(UserInfo user) {
                    }
                });
            }
        }
    }
    
    private void startLoginAcitvity() {
        
        final DataController instance = DataController.getInstance();
        UserInfo userInfo = instance.getUserInfo();

        // The current reminder list is kept only when no user is logged in, so switching between
        // two logged-in accounts carries nothing over.
        if (userInfo == null) {
            List<RemindInfo> list = instance.getRemindList();
            mOldAccountList = list;
        } else {
            mOldAccountList = null;
        }

        NdLoginplatform.getInstance(0).loginForSwitchUser(this, new NdMiscCallbackListener.IProcessListener() {
            @Override
            public void onFinishLoginProcess(UserInfo user) {
                // A null user, for example a cancelled login, leaves the account and the screen
                // unchanged.
                if (user != null) {
                    instance.setUserInfo(user);
                    
                    String password = instance.getLocalPassword(mContext);
                    // Without a local password the switch finishes at once. Otherwise the user
                    // must pass verification, and onActivityResult finishes or aborts the switch
                    // under request 1371.
                    if (TextUtils.isEmpty(password)) {
                        changeAccountSuccess();
                    } else {

                        Intent intent = new Intent(mContext, VerifyLocalPasswordActivity.class);
                        startActivityForResult(intent, 1371);
                        
                    }
                }
            }

            @Override
            public void onBeforeFinishLoginProcess(UserInfo user) {
            }
        });
    }

    private void changeAccountSuccess() {
        // Refreshes the account name and toggle labels, then reloads reminders in the background,
        // passing the kept list as the task's only parameter.
        setData();
        
        new LoadData().execute(mOldAccountList);
    }

    
    private void onClickeStatusBarConfig() {
        DataController instance = DataController.getInstance();
        
        boolean open = instance.getStatusBarFlag(mContext);
        
        int stringId;
        // Flips the stored flag. Turning it on also sets the next status-bar update time through
        // Utils before the flag is saved.
        if (open) {
            open = false;
            stringId = R.string.close;
        }
        else {
            open = true;
            stringId = R.string.open;
            
            Utils.setStatusBarNextUpdateTime(mContext);
        }
        
        tvStatusBarStatus.setText(stringId);
        
        instance.setStatusBarFlag(mContext, open);
        
        // Receives the inverse of the new state, so it is true when the status bar was just
        // switched off.
        UpdateStatusBar.update(mContext, !open);
    }
    
    private void onClickLocalPassword() {
        DataController instance = DataController.getInstance();
        
        String passowrd = instance.getLocalPassword(mContext);
        // Without a password this opens the setup screen. With one, the dialog's choice index 1
        // leads to verification under request 1372, which clears the password, and any other index
        // opens the modify screen.
        if (TextUtils.isEmpty(passowrd)) {
            Intent intent = new Intent();
            intent.setClass(mContext, SetLocalPasswordActivity.class);
            startActivity(intent);
        }
        else {
            
            SaveConfirmDlg dlg = new SaveConfirmDlg(mContext, "请选择您所需要的操作", new SaveConfirmDlg.OnSureListener() {
                
                @Override
                public void onSelect(int index) {
                    if (index == 1) {
                        Intent intent = new Intent(mContext, VerifyLocalPasswordActivity.class);
                        startActivityForResult(intent, 1372);
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ModifyLocalPasswordActivity.class);
                        startActivity(intent);
                    }
                }
            }, "取消密码", "修改密码");
            
            dlg.show();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Both labels are refreshed on every resume because the password and sync screens started
        // from here can change what they show.
        refreshLocalPasswordUI();

        refreshSyncUI();

    }

    private void refreshSyncUI() {
        long lastSyncTime = DataController.getInstance().getSyncTime(mContext);

        // A stored time of 0 means it has never synced, so the row is hidden.
        if (lastSyncTime == 0) {
            tvSyncTime.setVisibility(View.GONE);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastSyncTime);

            int year = calendar.get(Calendar.YEAR);
            // Calendar months count from 0, so 1 is added; every field except the year is padded
            // to two digits.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            tvSyncTime.setVisibility(View.VISIBLE);
            tvSyncTime.setText(String.format(Locale.getDefault(), "%d-%02d-%02d %02d:%02d", year, month, day, hour, minute));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an account switch, a passed verification completes the switch. LoadData has
        // already received its own reference to the kept list, so clearing the field afterwards
        // does not affect it.
        if (requestCode == 1371) {
            if (resultCode == RESULT_OK) {
                changeAccountSuccess();

                mOldAccountList = null;
            } else {
                
                // A failed or cancelled verification sets the exit flag, starts ClearAllActivity
                // with CLEAR_TOP and closes this screen.
                DataController.getInstance().setExitFlag(true);

                Intent it = new Intent(this, ClearAllActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                startActivity(it);
                finish();
            }
        }
        else if (requestCode == 1372) {
            // A successful verification stores an empty password, which refreshLocalPasswordUI
            // then reads as off; any other result leaves the password in place.
            if (resultCode == RESULT_OK) {
                DataController.getInstance().setLocalPassword(mContext, "");
                refreshLocalPasswordUI();

                Toast.makeText(mContext, "本地密码保护已关闭", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void onClickHelp() {
        Intent intent = new Intent();
        intent.setClass(mContext, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the reminder data for the newly logged-in account off the main thread; param[0] is
     * the list kept by startLoginAcitvity, or null.
     */
    private class LoadData extends AsyncTask<List<RemindInfo>, Void, PriorityBlockingQueue<RemindInfo>> {

        @Override
        protected PriorityBlockingQueue<RemindInfo> doInBackground(List<RemindInfo>... param) {
            
            TableRemind remind = new TableRemind();
            
            DataController instance = DataController.getInstance();
            // The queue for the new account is loaded first so DataController holds it before old
            // items are added.
            instance.setRemindQueue(remind.getAllRemindItems(mContext));

            // A password saved under the default account moves to the current account and is then
            // cleared from the default account, so it moves only once.
            String password = instance.getDefaultAccountLocalPassword(mContext);
            if (!TextUtils.isEmpty(password)) {
                instance.setLocalPassword(mContext, password);
                instance.setDefaultAccountLocalPassword(mContext, "");
            }

            List<RemindInfo> oldList = param[0];
            // The old items are added, and each one's portrait is copied from the default account
            // by guid; the default account database is deleted only when there were items to move.
            if (oldList != null && !oldList.isEmpty()) {
                instance.addRemindItems(mContext, oldList);
                for (RemindInfo item : oldList) {
                    String guid = item.getGuid();
                    //初始化在默认账号中，需要把头像放到正确的地方
                    byte[] portrait = TableRemind.getPortraitByIdFromDefaultAccount(mContext, guid);
                    if (portrait != null) {
                        remind.updatePortrait(mContext, guid, portrait);
                    }
                } 
                //删除默认账号下的数据库
                TableRemind.deleteDefaultAccountDatabase(mContext);
            }
            
            // Read again after the merge so the returned queue includes the added items.
            return remind.getAllRemindItems(mContext);
        }

        @Override
        protected void onPostExecute(PriorityBlockingQueue<RemindInfo> result) {
            // Refreshed here because the background step may have moved a password into this
            // account.
            refreshLocalPasswordUI();

            // A null result leaves the current queue and alarm untouched.
            if (result != null) {

                DataController instance = DataController.getInstance();
                instance.setRemindQueue(result);
                instance.setNextAlarm(mContext);
            }
        }
    }
    
    private class SyncData extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute. It is cancelable, but with no
         * cancel listener set, closing it with back does not stop the sync.
         */
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {

            mProgressDialog = ProgressDialog.show(mContext, "", "数据同步中...");
            mProgressDialog.setCancelable(true);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new TableRemind performs the whole sync on the background thread and reports
            // success as the Boolean result.
            return new TableRemind().sync(mContext);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            String tip;
            if (result) {
                tip = "同步成功";

                DataController instance = DataController.getInstance();
                
                // On success the queue is reloaded from the table, the next alarm is set from it,
                // and the current time is saved as the sync time before the label is refreshed.
                PriorityBlockingQueue<RemindInfo> queue = new TableRemind().getAllRemindItems(mContext);
                instance.setRemindQueue(queue);
                instance.setNextAlarm(mContext);

                instance.setSyncTime(mContext, Calendar.getInstance().getTimeInMillis());

                refreshSyncUI();

            } else {
                tip = "同步失败";
            }

            // The dialog closes and a success or failure toast is shown in both cases.
            mProgressDialog.dismiss();
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
        }
    }
    
}
