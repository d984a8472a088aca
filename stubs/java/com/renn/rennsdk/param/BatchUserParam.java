// Stand-in for the Renren SDK: details of several users at once (GET renren/users).
package com.renn.rennsdk.param;

public class BatchUserParam extends RennParam {
    private Long[] mUserIds = new Long[0];

    public void setUserIds(Long[] userIds) {
        mUserIds = userIds;
    }

    @Override
    public String toUrlPart() {
        StringBuilder sb = new StringBuilder("renren/users?userIds=");
        for (int i = 0; i < mUserIds.length; i++) {
            sb.append(i == 0 ? "" : ",").append(mUserIds[i]);
        }
        return sb.toString();
    }
}
