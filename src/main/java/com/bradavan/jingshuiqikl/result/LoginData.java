/*
 * Serializable login record holding a long time value besides the uid and token.
 */
package com.bradavan.jingshuiqikl.result;

import java.io.Serializable;

public class LoginData implements Serializable {
	public long time;
	public String uid;//用户id
	public String token;//用户的token
}
