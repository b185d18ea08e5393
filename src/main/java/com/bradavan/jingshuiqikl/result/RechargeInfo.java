/*
 * Recharge payload holding an app id and an order string.
 */
package com.bradavan.jingshuiqikl.result;

public class RechargeInfo {

	public String app_id;
	public String order_str;
}
