/*
 * Extends BaseResult with an array of Restoration entries, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class RestorationResult extends BaseResult {

    public Restoration[] data;
}
