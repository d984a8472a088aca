// Stand-in for the Renren SDK: one page of a user's friends (GET renren/friends).
package com.renn.rennsdk.param;

public class ListUserFriendParam extends RennParam {
    private int mPageSize;
    private Long mUserId;
    private int mPageNumber;

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    @Override
    public String toUrlPart() {
        return "renren/friends?userId=" + mUserId + "&pageSize=" + mPageSize + "&pageNumber=" + mPageNumber;
    }
}
