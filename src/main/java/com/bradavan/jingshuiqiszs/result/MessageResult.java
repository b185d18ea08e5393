/*
 * Extends BaseResult with an array of MyMessage entries, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class MessageResult extends BaseResult {
    public MyMessage[] data;
}
