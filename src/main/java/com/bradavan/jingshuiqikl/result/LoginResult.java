/*
 * Login response wrapping one LoginData with the inherited error code and message.
 */
package com.bradavan.jingshuiqikl.result;

public class LoginResult extends BaseResult{

	public LoginData data;
}
