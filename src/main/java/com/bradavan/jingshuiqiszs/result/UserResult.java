/*
 * Extends BaseResult with one UserData object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class UserResult extends BaseResult {
    public UserData data;
}
