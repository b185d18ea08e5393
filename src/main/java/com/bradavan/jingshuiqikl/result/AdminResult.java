/*
 * Response carrying admin entries and the admin uid, plus inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class AdminResult extends BaseResult {

    public Admin[] data;
    public String admin_uid;
}
