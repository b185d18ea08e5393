/*
 * Response wrapping one DeviceCheckedPageData object with the inherited error code and message.
 */
package com.bradavan.jingshuiqikl.result;

public class DeviceCheckedPageResult extends BaseResult{

    public DeviceCheckedPageData data;
}
