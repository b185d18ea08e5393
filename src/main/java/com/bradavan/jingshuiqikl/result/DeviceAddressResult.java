/*
 * Response wrapping a single DeviceAddress together with the inherited error fields.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceAddressResult extends BaseResult{

	public DeviceAddress data;
	
}
