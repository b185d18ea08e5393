/*
 * Extends BaseResult with an admin_uid string and an array of Admin entries, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class AdminResult extends BaseResult {


    public String admin_uid;
    public Admin[] data;



}
