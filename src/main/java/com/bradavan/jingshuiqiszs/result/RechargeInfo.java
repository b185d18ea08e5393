/*
 * Holds two strings, app_id and order_str; RechargeResult carries one.
 */
package com.bradavan.jingshuiqiszs.result;

public class RechargeInfo {
    public String app_id;
    public String order_str;
}
