/*
 * Extends BaseResult with one UserBalance object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class UserBalanceResult extends BaseResult {


    public UserBalance data;
}
