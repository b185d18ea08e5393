/*
 * Plain holder for one admin entry: creation time, uid and bingo.
 */
package com.bradavan.jingshuiqikl.result;

public class Admin {
    public String ctime;
    public String uid;
    public String bingo;
}
