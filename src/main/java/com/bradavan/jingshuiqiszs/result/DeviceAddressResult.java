/*
 * Extends BaseResult with a single DeviceAddress object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceAddressResult extends BaseResult {
    public DeviceAddress data;
}
