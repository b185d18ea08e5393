/*
 * Holds status and errormsg strings; unlike BaseResult, no class shown here extends it.
 */
package com.bradavan.jingshuiqiszs.result;

public class BaseResult1 {
    public String status;
    public String errormsg;
}
