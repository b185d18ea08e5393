/*
 * Response whose data is an array of MyMessage entries, plus inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class MessageResult extends BaseResult {

    public MyMessage[] data;
}
