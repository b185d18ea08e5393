/**
 * Stand-in for the maker's device cloud SDK (not served): the devices bound to the signed-in user.
 * errcode 0, or 400011 when there are none.
 */
package com.bradavan.dtcloud.result;

import java.util.List;

public class UserDevicesResult {
    private final int errcode;
    private final List<DataBean> data;

    public UserDevicesResult(int errcode, List<DataBean> data) {
        this.errcode = errcode;
        this.data = data;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private final String mac;
        private final String name;
        private final String type;
        private final String device_id;
        private final String id;
        // "switch": 1 on, 0 off
        private final String switchX;

        public DataBean(String mac, String name, String type, String device_id, String id, String switchX) {
            this.mac = mac;
            this.name = name;
            this.type = type;
            this.device_id = device_id;
            this.id = id;
            this.switchX = switchX;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getId() {
            return id;
        }

        public String getSwitchX() {
            return switchX;
        }
    }
}
