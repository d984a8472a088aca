// Stand-in for the vendor's sign-in SDK: the last signed-in user kept on the device (app SharedPreferences "nd_login").
package com.nd.rj.common.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.rj.common.login.entity.UserInfo;

/**
 * Instances share one preferences file; a uid of 0 or none means no kept user, and keepLastUser
 * overwrites all four fields.
 */
public class LoginPro {
    private static final String PREFS = "nd_login";
    private static final String UID = "uid", SESSION = "session_id", NAME = "user_name", NICK = "nick_name";

    private final SharedPreferences mPrefs;

    private LoginPro(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static LoginPro getInstance(Context context) {
        return new LoginPro(context);
    }

    /** 设备上保存的最后登录用户，没有时为null */
    public UserInfo getLastUserInfo() {
        long uid = mPrefs.getLong(UID, 0);
        if (uid == 0) {
            return null;
        }
        return new UserInfo(uid, mPrefs.getString(SESSION, null), mPrefs.getString(NAME, null),
                mPrefs.getString(NICK, null));
    }

    void keepLastUser(UserInfo user) {
        mPrefs.edit().putLong(UID, user.getUapUid()).putString(SESSION, user.getSessionId())
                .putString(NAME, user.getUserName()).putString(NICK, user.getUserNickName()).commit();
    }
}
