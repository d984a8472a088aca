// Stand-in for the vendor's sign-in SDK: the signed-in account (uid, session, name, nickname).
package com.nd.rj.common.login.entity;

import java.io.Serializable;

/**
 * All four fields are final and set only by the constructor.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long mUapUid;
    private final String mSessionId;
    private final String mUserName;
    private final String mUserNickName;

    public UserInfo(long uapUid, String sessionId, String userName, String userNickName) {
        mUapUid = uapUid;
        mSessionId = sessionId;
        mUserName = userName;
        mUserNickName = userNickName;
    }

    public long getUapUid() {
        return mUapUid;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserNickName() {
        return mUserNickName;
    }
}
