/*
 * One user entry holding uid, nickname and creation time, all as strings.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceUserData {

	public String uid;
    public String nickname;
    public String ctime;
}
