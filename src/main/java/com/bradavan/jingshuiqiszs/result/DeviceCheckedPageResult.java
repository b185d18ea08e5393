/*
 * Extends BaseResult with one DeviceCheckedPageData object, null until assigned.
 */
package com.bradavan.jingshuiqiszs.result;

public class DeviceCheckedPageResult extends BaseResult {
    public DeviceCheckedPageData data;
}
