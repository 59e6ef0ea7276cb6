package com.quavodor.school.dashboard.feed.model;

import com.androidquery.AQuery;

/**
 * Keeps a friend request's row (its AQuery and user) together with the response, so the reply can
 * update the row that sent it.
 */
public class CustomFriendBean {

    private AQuery aQuery;
    private UserDetail userDetail;
    private Object result;

    public AQuery getaQuery() {
        return aQuery;
    }

    public void setaQuery(AQuery aQuery) {
        this.aQuery = aQuery;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
