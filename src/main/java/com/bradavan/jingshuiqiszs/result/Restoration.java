/*
 * Three strings, ctime, type and surplus, with no behavior.
 */
package com.bradavan.jingshuiqiszs.result;

public class Restoration {
    public String ctime;
    public String type;
    public String surplus;
}
