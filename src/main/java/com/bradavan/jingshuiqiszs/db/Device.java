package com.bradavan.jingshuiqiszs.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A purifier bound to a user, kept per user (uid) and identified by its mac.
 */
@Table(name = "Devices")
public class Device extends Model {
    @Column(name = "mac")
    public String mac;
    @Column(name = "deviceId")
    public String deviceId;
    @Column(name = "deviceName")
    public String deviceName;
    @Column(name = "uid")
    public String uid;
    @Column(name = "dataId")
    public String dataId;
    @Column(name = "type")
    public int type;
    // 2 for the devices in the list from the device cloud
    @Column(name = "bind")
    public int bind;

    public static Device getDeviceByMac(String uid, String mac) {
        return new Select().from(Device.class).where("uid = ? AND mac = ?", uid, mac).executeSingle();
    }

    public static List<Device> getDeviceByUid(String uid) {
        return new Select().from(Device.class).where("uid = ?", uid).execute();
    }

    public static void deleteDevices(String uid) {
        new Delete().from(Device.class).where("uid = ?", uid).execute();
    }
}
