/*
 * Shared error code and message fields inherited by the result classes extending it.
 */
package com.bradavan.jingshuiqikl.result;

public class BaseResult {
	public int errcode;
	public String errmsg;
}
