/**
 * Stand-in for the maker's device cloud SDK (not served): receives each message a device sends, as
 * the raw frame (see SimulatedPurifier for its layout).
 */
package com.bradavan.dtcloud.push;

public interface DTIDeviceMessageCallback {
    void onMessageReceive(String mac, byte[] frame);
}
