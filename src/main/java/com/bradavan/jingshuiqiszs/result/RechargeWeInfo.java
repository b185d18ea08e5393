/*
 * Seven public strings, timestamp included; package_value cannot be named package, a reserved Java
 * keyword.
 */
package com.bradavan.jingshuiqiszs.result;

public class RechargeWeInfo {
    public String appid;
    public String noncestr;
    public String partnerid;
    public String package_value;
    public String timestamp;
    public String sign;
    public String prepayid;
}
