/*
 * Three public strings, uid, nickname and ctime, with no behavior.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceUserData {
    public String uid;
    public String nickname;
    public String ctime;
}
