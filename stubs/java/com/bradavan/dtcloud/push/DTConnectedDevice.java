/**
 * Stand-in for the maker's device cloud SDK (not served): a device just bound to the user.
 */
package com.bradavan.dtcloud.push;

public class DTConnectedDevice {
    private final String mac;
    private final String dataId;
    private final String deviceId;

    public DTConnectedDevice(String mac, String dataId, String deviceId) {
        this.mac = mac;
        this.dataId = dataId;
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
