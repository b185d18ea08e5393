/*
 * Extends BaseResult with an array of BindingDeviceData records, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class BindingDeviceResult extends BaseResult {

    public BindingDeviceData[] data;

}
