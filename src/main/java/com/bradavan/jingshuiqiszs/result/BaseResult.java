/*
 * Base holder for an integer errcode and a string errmsg, inherited by most result classes here.
 */
package com.bradavan.jingshuiqiszs.result;

public class BaseResult {
    public int errcode;
    public String errmsg;
}
