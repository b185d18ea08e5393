/*
 * Response whose data is an array of BindingDeviceData entries, plus inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class BindingDeviceResult extends BaseResult{

	public BindingDeviceData[] data;
}
