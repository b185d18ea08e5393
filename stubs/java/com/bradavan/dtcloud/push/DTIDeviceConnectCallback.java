/**
 * Stand-in for the maker's device cloud SDK (not served): the outcome of binding a device.
 */
package com.bradavan.dtcloud.push;

public interface DTIDeviceConnectCallback {
    void onSuccess(DTConnectedDevice connectedDevice);

    void onFail(int errcode, String errmsg);
}
