/**
 * Stand-in for the maker's device cloud SDK (not served): a firmware step's result. 1 a newer
 * firmware is waiting, 2 already the newest, 3 downloading, 5 upgraded.
 */
package com.bradavan.dtcloud.push;

public class DTFirmwareUpgradeResult {
    private final int result;

    public DTFirmwareUpgradeResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
