/*
 * Response with an admin uid and an array of DeviceUserData entries.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceUserResult extends BaseResult{

	public String admin_uid;
	public DeviceUserData[] data;
}
