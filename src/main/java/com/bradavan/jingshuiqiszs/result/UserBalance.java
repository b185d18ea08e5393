/*
 * Holds surplus and is_lock as strings and type as an int.
 */
package com.bradavan.jingshuiqiszs.result;

public class UserBalance {
    public String surplus;
    public int type;
    public String is_lock;
}
