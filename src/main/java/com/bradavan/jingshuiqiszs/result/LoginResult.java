/*
 * Extends BaseResult with one LoginData object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class LoginResult extends BaseResult {

    public LoginData data;
}
