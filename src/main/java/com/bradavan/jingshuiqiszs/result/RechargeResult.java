/*
 * Extends BaseResult with one RechargeInfo object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class RechargeResult extends BaseResult {
    public RechargeInfo data;
}
