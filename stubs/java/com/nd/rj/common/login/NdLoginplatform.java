// Stand-in for the vendor's sign-in SDK: a plain local sign-in (account name typed in a dialog, no password, no server).
package com.nd.rj.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.rj.common.login.NdMiscCallbackListener.IProcessListener;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.UUID;

/**
 * getLastUserInfo gives the user signed in during this process run (null after a fresh start);
 * the user kept on the device is LoginPro's. Each sign-in gets a fresh session id and becomes the
 * kept user. Listeners are called on the caller's thread, right away (the dialog: on its click).
 */
public class NdLoginplatform {
    private static final NdLoginplatform sInstance = new NdLoginplatform();

    private volatile UserInfo mCurrentUser;

    private NdLoginplatform() {
    }

    /** The app kind passed by the callers picks nothing here: there is one platform. */
    public static NdLoginplatform getInstance(int appType) {
        return sInstance;
    }

    public UserInfo getLastUserInfo(Context context) {
        return mCurrentUser;
    }

    public void loginForLastUser(Context context, IProcessListener listener) {
        loginForUser(context, LoginPro.getInstance(context).getLastUserInfo(), listener);
    }

    public void loginForUser(Context context, UserInfo user, IProcessListener listener) {
        if (user == null || user.getUapUid() == 0) {
            listener.onFinishLoginProcess(null);
        } else {
            signIn(context, user.getUapUid(), user.getUserName(), user.getUserNickName(), listener);
        }
    }

    /** 切换帐号：输入帐号名登录；取消或空名时回调 onFinishLoginProcess(null)，当前帐号不变 */
    public void loginForSwitchUser(final Activity activity, final IProcessListener listener) {
        final EditText edit = new EditText(activity);
        edit.setSingleLine(true);
        edit.setHint("帐号");
        if (mCurrentUser != null) {
            edit.setText(mCurrentUser.getUserName());
        }
        new AlertDialog.Builder(activity).setTitle("登录").setView(edit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edit.getText().toString().trim();
                        if (name.length() == 0) {
                            listener.onFinishLoginProcess(null);
                        } else {
                            // 帐号名决定固定的正数uid
                            signIn(activity, (name.hashCode() & 0x7fffffffL) + 1, name, name, listener);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinishLoginProcess(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onFinishLoginProcess(null);
                    }
                }).show();
    }

    private void signIn(Context context, long uid, String name, String nickName, IProcessListener listener) {
        UserInfo user = new UserInfo(uid, UUID.randomUUID().toString().replace("-", ""), name, nickName);
        mCurrentUser = user;
        LoginPro.getInstance(context).keepLastUser(user);
        listener.onBeforeFinishLoginProcess(user);
        listener.onFinishLoginProcess(user);
    }
}
