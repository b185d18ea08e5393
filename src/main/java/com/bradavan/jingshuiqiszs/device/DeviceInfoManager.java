/*
 * Turns device-cloud message frames into per-device state and callbacks. The single instance
 * registers itself as the cloud's message callback when first fetched. Each frame is parsed, and
 * its lowercase hex body is stored under its message type in that device's JSON record. The frame
 * bytes from offset 16 up to the last byte then go to every listener. The separate
 * mac-to-DeviceInfo map is filled only by putDeviceInfo.
 */
package com.bradavan.jingshuiqiszs.device;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备消息管理：收到设备云的每条消息帧，用 DeviceUartData 解析，按 mac 保存最后的数据，
 * 再交给每个监听者（mac，小写的消息类型如 "180f"，消息体）。
 */
public class DeviceInfoManager implements DTIDeviceMessageCallback {

    public interface OnMessageListener {
        void onMessage(String mac, String msgType, byte[] msgBody);
    }

    private static DeviceInfoManager instance;

    // 派发时增删监听者也安全
    private final List<OnMessageListener> listeners = new CopyOnWriteArrayList<>();
    // mac -> {消息类型: 消息体十六进制}
    private final Map<String, JSONObject> lastData = new HashMap<>();
    private final Map<String, DeviceInfo> deviceInfos = new HashMap<>();

    /**
     * Registration happens here, so it runs once, on the first getInstance call.
     */
    private DeviceInfoManager() {
        DeviceManager.registerDeviceMessageCallback(this);
    }

    /**
     * Synchronized so two threads arriving first at the same time cannot create and register two
     * instances.
     */
    public static synchronized DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    public void addMessageListener(OnMessageListener listener) {
        // The contains check stops a listener from being added twice, which would make it get each
        // message twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(OnMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * 该设备最后收到的数据，还没有消息时为 null
     */
    public JSONObject getLastDeviceData(String mac) {
        // Returns the live record, so later messages for the same mac change this object in place.
        return lastData.get(mac);
    }

    public DeviceInfo getDeviceInfo(String mac) {
        // Null until putDeviceInfo was called for this mac; onMessageReceive never writes this
        // map.
        return deviceInfos.get(mac);
    }

    public void putDeviceInfo(String mac, DeviceInfo deviceInfo) {
        deviceInfos.put(mac, deviceInfo);
    }

    @Override
    public void onMessageReceive(String mac, byte[] frame) {
        DeviceUartData uartData = new DeviceUartData(frame);
        uartData.parseData();
        String msgType = uartData.msgTypeHex.toLowerCase();
        String bodyHex = uartData.msgBodyHex.toLowerCase();
        // The first message for a mac creates its record. A later message of the same type
        // overwrites the earlier body, so two "180f" frames leave only the second body.
        JSONObject data = lastData.get(mac);
        if (data == null) {
            data = new JSONObject();
            lastData.put(mac, data);
        }
        try {
            data.put(msgType, bodyHex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 消息体：第 16 字节到校验和之前
        byte[] msgBody = Arrays.copyOfRange(frame, 16, frame.length - 1);
        // Listeners run only if the copyOfRange above succeeded. A frame under 17 bytes throws
        // there, after lastData was already updated.
        for (OnMessageListener listener : listeners) {
            listener.onMessage(mac, msgType, msgBody);
        }
    }
}
