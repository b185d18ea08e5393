/*
 * Balance record with an integer type, a surplus string and an is_lock string.
 */
package com.bradavan.jingshuiqikl.result;

public class UserBalance {

	public int type;
	public String surplus;
	public String is_lock;
}
