/*
 * Registration response reusing LoginData as its payload, beside the inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class RegisterResult extends BaseResult {

    public LoginData data;
}
