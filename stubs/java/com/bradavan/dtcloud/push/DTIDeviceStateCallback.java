/**
 * Stand-in for the maker's device cloud SDK (not served): told when a device goes online or offline.
 */
package com.bradavan.dtcloud.push;

public interface DTIDeviceStateCallback {
    void onDeviceOnlineNotice(DTDeviceState deviceState);

    void onDeviceOfflineNotice(DTDeviceState deviceState);
}
