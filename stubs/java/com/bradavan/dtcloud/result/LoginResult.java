/**
 * Stand-in for the maker's device cloud SDK (not served): the session a sign-in opens.
 */
package com.bradavan.dtcloud.result;

public class LoginResult {
    private final DataBean data;

    public LoginResult(String uid, String token) {
        data = new DataBean(uid, token);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final String uid;
        private final String token;

        DataBean(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
