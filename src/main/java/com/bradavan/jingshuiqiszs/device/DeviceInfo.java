/*
 * Holds one device's mac and switch state; DeviceInfoManager keeps one per mac, filled through
 * putDeviceInfo.
 */
package com.bradavan.jingshuiqiszs.device;

/**
 * 设备信息：mac 和开关状态（1 开，0 关）
 */
public class DeviceInfo {

    private String mac;
    private int switchState;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Reads 0 until setSwitchState is called.
     */
    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }
}
