/*
 * Response whose data is an array of Restoration entries, plus inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class RestorationResult extends BaseResult {

    public Restoration[] data;
}
