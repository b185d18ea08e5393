/*
 * Standalone holder that repeats BaseResult's errcode and errmsg itself instead of extending it,
 * adding domain, admin_uid and a list of nested DataBean records.
 */
package com.bradavan.jingshuiqiszs.result;

import java.util.ArrayList;
import java.util.List;

public class BinderUserResult {
    public int errcode;
    public String errmsg;
    public String domain;

    public String admin_uid;
    /**
     * Starts as an empty ArrayList, so it is non-null until something replaces it.
     */
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String uid;
        public String username;
        public String nickname;
        public String image;
        public String ctime;
    }
}
