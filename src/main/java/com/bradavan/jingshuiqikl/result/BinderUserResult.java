/*
 * Response with a domain, its own error code and message, a list of user entries and an admin uid,
 * declared directly rather than inherited from BaseResult.
 */
package com.bradavan.jingshuiqikl.result;

import java.util.ArrayList;
import java.util.List;

public class BinderUserResult{

    public String domain;
    public int errcode;
    public String errmsg;
    /**
     * Starts as an empty list, so it is non-null unless overwritten.
     */
    public List<DataBean> data = new ArrayList<>();
    public String admin_uid;

    public static class DataBean {
        public String ctime;
        public String nickname;
        public String uid;
        public String username;
        public String image;
    }
}
