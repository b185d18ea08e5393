/**
 * Stand-in for the maker's device cloud SDK (not served): binding, device state and device
 * messages. The cloud's data (simulated purifiers, each user's bound devices) lives in static
 * memory here. Every callback arrives on the main thread.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.util.Log;

import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {

    private static final int ERR_NOT_LOGIN = 400006;
    private static final int ERR_OFFLINE = 400301;
    private static final int ERR_BIND = 400302;

    // mac -> purifier, uid -> bound macs
    static final Map<String, SimulatedPurifier> purifiers = new HashMap<>();
    private static final Map<String, List<String>> bindings = new HashMap<>();
    private static final List<DTIDeviceStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private static final List<DTIDeviceMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();
    private static Runnable pendingMatch;
    // every online purifier reports its state (the replies to the status queries) each 10 s
    private static final long REPORT_INTERVAL = 10000;
    private static final Runnable report = new Runnable() {
        @Override
        public void run() {
            for (SimulatedPurifier p : purifiers.values()) {
                if (p.online) {
                    deliver(p.mac, p.report());
                }
            }
            DtCloudManager.post(this, REPORT_INTERVAL);
        }
    };

    public static void registerDeviceStateCallback(DTIDeviceStateCallback callback) {
        stateCallbacks.add(callback);
    }

    public static void unregisterDeviceStateCallback(DTIDeviceStateCallback callback) {
        stateCallbacks.remove(callback);
    }

    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback callback) {
        messageCallbacks.add(callback);
    }

    public static void getBindDevices(final DTIOperateCallback<UserDevicesResult> callback) {
        String uid = DtCloudManager.sessionUid();
        if (uid == null) {
            fail(callback, "登录已失效", ERR_NOT_LOGIN);
            return;
        }
        List<UserDevicesResult.DataBean> devices = new ArrayList<>();
        List<String> macs = bindings.get(uid);
        for (String mac : macs == null ? new ArrayList<String>() : macs) {
            SimulatedPurifier p = purifiers.get(mac);
            devices.add(new UserDevicesResult.DataBean(mac, p.name, String.valueOf(p.typeId), p.deviceId, p.dataId,
                    String.valueOf(p.power)));
        }
        final UserDevicesResult result = new UserDevicesResult(devices.isEmpty() ? 400011 : 0, devices);
        DtCloudManager.post(() -> callback.onSuccess(result, 0), 0);
    }

    /**
     * Wi-Fi matching: the purifier waiting on network ssid (its mac follows from the ssid) joins it
     * and is bound to the signed-in user about a second later. timeout is not reached here.
     */
    public static void startDeviceMatchingNetwork(Context context, int timeout, final int deviceTypeId,
                                                  final String deviceName, String ssid, String password,
                                                  final DTIDeviceConnectCallback callback) {
        stopDeviceMatchingNetwork();
        final String uid = DtCloudManager.sessionUid();
        if (password == null || password.length() < 8) {
            // WPA needs at least 8 characters, so the purifier cannot join
            connectFail(callback, ERR_BIND, "Wi-Fi密码至少8位，设备无法连接");
        } else if (uid == null) {
            connectFail(callback, ERR_NOT_LOGIN, "登录已失效");
        } else {
            final String mac = SimulatedPurifier.macOf("5CCF7F", ssid);
            pendingMatch = () -> {
                pendingMatch = null;
                callback.onSuccess(bind(uid, mac, deviceTypeId, deviceName));
            };
            DtCloudManager.post(pendingMatch, 1000);
        }
    }

    public static void stopDeviceMatchingNetwork() {
        if (pendingMatch != null) {
            DtCloudManager.cancel(pendingMatch);
            pendingMatch = null;
        }
    }

    /**
     * QR binding: the scanned text identifies the device (its mac follows from the text).
     */
    public static void bindGprsDevBySearch(String password, int deviceTypeId, String deviceName,
                                           final DTIDeviceConnectCallback callback) {
        String uid = DtCloudManager.sessionUid();
        if (password == null || password.trim().isEmpty()) {
            connectFail(callback, ERR_BIND, "无效的设备二维码");
        } else if (uid == null) {
            connectFail(callback, ERR_NOT_LOGIN, "登录已失效");
        } else {
            final DTConnectedDevice device = bind(uid, SimulatedPurifier.macOf("D0B5C2", password), deviceTypeId, deviceName);
            DtCloudManager.post(() -> callback.onSuccess(device), 0);
        }
    }

    /**
     * Sends a command (type and body in hex, any case) to the purifier; its replies go to every
     * message callback after the operation's own answer.
     */
    public static void sendMessage(final String mac, String msgType, String msgBodyHex, final DTIOperateCallback<?> callback) {
        SimulatedPurifier p = purifiers.get(mac);
        if (p == null || !p.online) {
            fail(callback, "设备不在线", ERR_OFFLINE);
            return;
        }
        if (DtCloudManager.debug) {
            Log.d("DtCloud", "sendMessage " + mac + " " + msgType + " " + msgBodyHex);
        }
        final List<byte[]> replies = p.handle(msgType.toLowerCase(Locale.US), hexToBytes(msgBodyHex));
        DtCloudManager.post(() -> {
            callback.onSuccess(null, 0);
            deliver(mac, replies);
        }, 0);
    }

    private static void deliver(String mac, List<byte[]> frames) {
        for (byte[] frame : frames) {
            for (DTIDeviceMessageCallback messageCallback : messageCallbacks) {
                messageCallback.onMessageReceive(mac, frame);
            }
        }
    }

    /**
     * The device's online state, null for a mac the cloud does not know.
     */
    public static DTDeviceState getDevicesState(String mac) {
        SimulatedPurifier p = purifiers.get(mac);
        return p == null ? null : new DTDeviceState(mac, p.online);
    }

    /**
     * mode 1 checks (1 newer firmware waiting, 2 newest), any other mode upgrades (3 downloading,
     * then 5 done).
     */
    public static void gprsFirmwareUpgrade(String mac, int mode, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        final SimulatedPurifier p = purifiers.get(mac);
        if (p == null || !p.online) {
            fail(callback, "设备不在线", ERR_OFFLINE);
            return;
        }
        if (mode == 1) {
            final int result = p.newFirmware ? 1 : 2;
            DtCloudManager.post(() -> callback.onSuccess(new DTFirmwareUpgradeResult(result), 0), 0);
            return;
        }
        DtCloudManager.post(() -> callback.onSuccess(new DTFirmwareUpgradeResult(3), 0), 0);
        DtCloudManager.post(() -> {
            p.newFirmware = false;
            callback.onSuccess(new DTFirmwareUpgradeResult(5), 0);
        }, 1000);
    }

    /**
     * Tells every state callback that the purifier went online or offline.
     */
    static void noticeState(SimulatedPurifier p) {
        final DTDeviceState state = new DTDeviceState(p.mac, p.online);
        DtCloudManager.post(() -> {
            for (DTIDeviceStateCallback callback : stateCallbacks) {
                if (state.isOnline()) {
                    callback.onDeviceOnlineNotice(state);
                } else {
                    callback.onDeviceOfflineNotice(state);
                }
            }
        }, 0);
    }

    /**
     * Forgets all purifiers and bindings, a pending matching, the reports and the state callbacks of earlier
     * screens. The message callback stays: DeviceInfoManager registers it once per process.
     */
    static void reset() {
        stopDeviceMatchingNetwork();
        DtCloudManager.cancel(report);
        purifiers.clear();
        bindings.clear();
        stateCallbacks.clear();
    }

    private static DTConnectedDevice bind(String uid, String mac, int deviceTypeId, String deviceName) {
        SimulatedPurifier p = purifiers.get(mac);
        if (p == null) {
            if (purifiers.isEmpty()) {
                DtCloudManager.post(report, REPORT_INTERVAL);
            }
            p = new SimulatedPurifier(mac, String.valueOf(purifiers.size() + 1), deviceTypeId, deviceName);
            purifiers.put(mac, p);
        }
        List<String> macs = bindings.get(uid);
        if (macs == null) {
            macs = new ArrayList<>();
            bindings.put(uid, macs);
        }
        if (!macs.contains(mac)) {
            macs.add(mac);
        }
        return new DTConnectedDevice(mac, p.dataId, p.deviceId);
    }

    private static void fail(final DTIOperateCallback<?> callback, final String message, final int code) {
        DtCloudManager.post(() -> callback.onFail(message, code, message), 0);
    }

    private static void connectFail(final DTIDeviceConnectCallback callback, final int code, final String message) {
        DtCloudManager.post(() -> callback.onFail(code, message), 0);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
