/*
 * Payment parameter strings; package appears as package_value because package is a Java keyword.
 */
package com.bradavan.jingshuiqikl.result;

public class RechargeWeInfo {
	public String appid, partnerid, prepayid, timestamp, noncestr, sign;
	public String package_value;
}
