/*
 * Plain record of three public string fields with no behavior; AdminResult holds an array of them.
 */
package com.bradavan.jingshuiqiszs.result;

public class Admin {
    public String uid;
    public String ctime;
    public String bingo;
}
