/*
 * Serializable holder of uid and token strings and a long time; LoginResult and RegisterResult
 * both use it.
 */
package com.bradavan.jingshuiqiszs.result;

import java.io.Serializable;

public class LoginData implements Serializable {
    public String uid;
    public String token;
    public long time;
}
