/*
 * Extends BaseResult with a LoginData object, the same type LoginResult uses.
 */
package com.bradavan.jingshuiqiszs.result;

public class RegisterResult extends BaseResult {

    public LoginData data;

}
