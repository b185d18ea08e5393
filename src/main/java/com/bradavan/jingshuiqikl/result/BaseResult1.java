/*
 * Separate status and error message pair, independent of BaseResult, with string status.
 */
package com.bradavan.jingshuiqikl.result;

public class BaseResult1 {

    public String status;
    public String errormsg;
}
