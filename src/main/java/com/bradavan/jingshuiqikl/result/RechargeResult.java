/*
 * Recharge response wrapping one RechargeInfo with the inherited error code and message.
 */
package com.bradavan.jingshuiqikl.result;

public class RechargeResult extends BaseResult {

	public RechargeInfo data;
}
