/**
 * Stand-in for a purifier behind the maker's device cloud (simulated): it keeps its own state and
 * answers each command with the matching 0x18xx message as a frame. 16-bit values are sent high
 * byte first.
 *
 * Frame: 0-1 head AA 55, 2-3 descriptor (version 1, source 1, pack number), 4-11 zero, 12-13 message
 * type, 14-15 body length, then the body, then a checksum (low byte of the sum of all bytes before).
 *
 * The public static methods are the simulated device's controls, for tests.
 */
package com.bradavan.dtcloud;

import java.util.ArrayList;
import java.util.List;

public class SimulatedPurifier {

    final String mac;
    final String dataId;
    final String deviceId;
    final int typeId;
    final String name;
    boolean online = true;
    boolean newFirmware;
    // water mode: 0 lack, 1 making, 2 full, 3 wash, 4 fix
    int power = 1, mode = 1, eco, heat, cool, lock;
    int heatTemp = 85, coolTemp = 10;
    int rawTds = 286, pureTds = 12;
    // filters 1 pp1, 2 c1, 3 pp2, 4 ro
    final int[] filterMax = {1000, 2000, 2000, 4000};
    final int[] filterUsed = {250, 400, 600, 800};
    private int packNumber;

    SimulatedPurifier(String mac, String dataId, int typeId, String name) {
        this.mac = mac;
        this.dataId = dataId;
        this.deviceId = String.valueOf(Long.parseLong(mac, 16));
        this.typeId = typeId;
        this.name = name;
    }

    /**
     * The mac of the device that text (a network name, a QR code) leads to.
     */
    static String macOf(String prefix, String text) {
        return prefix + String.format("%06X", text.hashCode() & 0xFFFFFF);
    }

    /**
     * Carries out one command (type in lower case) and returns the reply frames.
     */
    List<byte[]> handle(String type, byte[] body) {
        int arg = body.length > 0 ? body[0] : 0;
        List<byte[]> replies = new ArrayList<>();
        switch (type) {
            case "1001":
                replies.add(frame(0x1801, power, mode, eco));
                break;
            case "100a":
                replies.add(frame(0x180a, rawTds >> 8, rawTds, pureTds >> 8, pureTds));
                break;
            case "100f":
                int[] status = new int[36];
                status[0] = power;
                status[1] = mode;
                status[2] = eco;
                status[3] = heat;
                status[4] = cool;
                status[6] = lock;
                for (int i = 0; i < 4; i++) {
                    int at = 8 + 8 * i;
                    status[at] = filterMax[i] >> 8;
                    status[at + 1] = filterMax[i];
                    status[at + 2] = filterUsed[i] >> 8;
                    status[at + 3] = filterUsed[i];
                }
                replies.add(frame(0x180f, status));
                replies.add(frame(0x1804, heatTemp, coolTemp));
                break;
            case "1080":
                power = arg == 1 ? 1 : 0;
                if (power == 0) {
                    heat = 0;
                    cool = 0;
                    mode = mode == 3 ? 1 : mode;
                }
                replies.add(frame(0x1880, 1, power));
                break;
            case "1081":
                // a wash starts from making or full, and stops back to making
                boolean allowed = power == 1 && mode >= 1 && mode <= 3;
                if (allowed) {
                    mode = arg == 1 ? 3 : (mode == 3 ? 1 : mode);
                }
                replies.add(frame(0x1881, allowed ? 1 : 0, mode == 3 ? 1 : 0));
                break;
            case "1089":
                if (power == 1) {
                    heat = arg == 1 ? 1 : 0;
                }
                replies.add(frame(0x1889, power, heat));
                break;
            case "108a":
                if (power == 1) {
                    cool = arg == 1 ? 1 : 0;
                }
                replies.add(frame(0x188a, power, cool));
                break;
            case "1083":
                boolean known = arg >= 1 && arg <= 4;
                if (known) {
                    filterUsed[arg - 1] = 0;
                }
                replies.add(frame(0x1883, known ? 1 : 0, arg));
                break;
        }
        return replies;
    }

    /**
     * What the purifier reports of itself unasked: the replies to the status queries.
     */
    List<byte[]> report() {
        List<byte[]> frames = handle("1001", new byte[0]);
        frames.addAll(handle("100a", new byte[0]));
        frames.addAll(handle("100f", new byte[0]));
        return frames;
    }

    private byte[] frame(int type, int... body) {
        byte[] frame = new byte[17 + body.length];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = 0x11;
        frame[3] = (byte) ++packNumber;
        frame[12] = (byte) (type >> 8);
        frame[13] = (byte) type;
        frame[14] = (byte) (body.length >> 8);
        frame[15] = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            frame[16 + i] = (byte) body[i];
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * Test control: puts the purifier online or offline; state callbacks hear of a change.
     */
    public static void setOnline(String mac, boolean online) {
        SimulatedPurifier p = DeviceManager.purifiers.get(mac);
        if (p.online != online) {
            p.online = online;
            DeviceManager.noticeState(p);
        }
    }

    /**
     * Test control: a newer firmware waits for the purifier.
     */
    public static void giveNewerFirmware(String mac) {
        DeviceManager.purifiers.get(mac).newFirmware = true;
    }

    /**
     * Test control: sets how much of filter 1 pp1, 2 c1, 3 pp2 or 4 ro is used.
     */
    public static void setFilterUsed(String mac, int filter, int used) {
        DeviceManager.purifiers.get(mac).filterUsed[filter - 1] = used;
    }

    /**
     * Test control: empties the cloud (see DeviceManager.reset).
     */
    public static void resetCloud() {
        DeviceManager.reset();
    }
}
