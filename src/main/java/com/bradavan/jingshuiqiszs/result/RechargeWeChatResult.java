/*
 * Extends BaseResult with one RechargeWeInfo object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class RechargeWeChatResult extends BaseResult {
    public RechargeWeInfo data;
}
