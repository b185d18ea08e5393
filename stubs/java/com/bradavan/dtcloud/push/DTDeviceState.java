/**
 * Stand-in for the maker's device cloud SDK (not served): a device's online state.
 */
package com.bradavan.dtcloud.push;

public class DTDeviceState {
    private final String mac;
    private final boolean online;

    public DTDeviceState(String mac, boolean online) {
        this.mac = mac;
        this.online = online;
    }

    public String getMac() {
        return mac;
    }

    public boolean isOnline() {
        return online;
    }
}
