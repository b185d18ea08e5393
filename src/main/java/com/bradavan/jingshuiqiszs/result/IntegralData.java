/*
 * Two strings, integral and ctime; IntegralResult keeps a list of them.
 */
package com.bradavan.jingshuiqiszs.result;

public class IntegralData {
    public String integral;
    public String ctime;
}
