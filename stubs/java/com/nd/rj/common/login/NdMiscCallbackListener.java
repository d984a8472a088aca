// Stand-in for the vendor's sign-in SDK: callbacks of a sign-in process.
package com.nd.rj.common.login;

import com.nd.rj.common.login.entity.UserInfo;

public class NdMiscCallbackListener {

    /** onBeforeFinishLoginProcess, then onFinishLoginProcess; a cancelled or failed sign-in gives only onFinishLoginProcess(null). */
    public interface IProcessListener {
        void onFinishLoginProcess(UserInfo userInfo);

        void onBeforeFinishLoginProcess(UserInfo userInfo);
    }
}
