/*
 * One restoration entry with surplus, creation time and type, all as strings.
 */
package com.bradavan.jingshuiqikl.result;

public class Restoration {

    public String surplus;
    public String ctime;
    public String type;
}
