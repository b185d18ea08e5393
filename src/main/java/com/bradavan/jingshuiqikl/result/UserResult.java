/*
 * Response wrapping one UserData profile with the inherited error code and message.
 */
package com.bradavan.jingshuiqikl.result;

public class UserResult extends BaseResult{

	public UserData data;
}
