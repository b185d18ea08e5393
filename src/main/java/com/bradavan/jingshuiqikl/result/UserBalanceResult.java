/*
 * Response wrapping one UserBalance with the inherited error code and message.
 */
package com.bradavan.jingshuiqikl.result;

public class UserBalanceResult extends BaseResult{

	public UserBalance data;
}
