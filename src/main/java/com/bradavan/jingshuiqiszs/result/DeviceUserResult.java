/*
 * Extends BaseResult with an admin_uid string and an array of DeviceUserData entries.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceUserResult extends BaseResult {
    public String admin_uid;


    public DeviceUserData[] data;
}
