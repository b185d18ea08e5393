/*
 * Splits one raw serial frame into fields. The constructor only stores the bytes; `parseData` must
 * run before the parsed fields hold anything. It reads bytes 2–3 as a packet descriptor, bytes
 * 12–13 as the message type, bytes 16 up to the second-to-last as the body, and the last byte as
 * the checksum. It stores the type and body as upper-case hex text.
 */
package com.bradavan.jingshuiqiszs.device;

import com.bradavan.jingshuiqiszs.utils.BinaryUtils;

import java.util.Arrays;

/**
 * @Title：DeviceUartData
 * @Description：设备串口数据描述类
 */

public class DeviceUartData
{
    public byte[] uartData;
    public String msgTypeHex;
    public String msgBodyHex;
    public byte checksum;
    public int packVersion;
    public int packSource;
    public int packNumber;

    public DeviceUartData(byte[] data)
    {
        this.uartData = data;
    }

    public void parseData()
    {
        byte[] packDes = Arrays.copyOfRange(uartData, 2, 4);
        byte[] msgType = Arrays.copyOfRange(uartData, 12, 14);
        byte[] msgBody = Arrays.copyOfRange(uartData, 16, uartData.length - 1);
        checksum = uartData[uartData.length - 1];

        String packDesHex = BinaryUtils.bytesToHexString(packDes);
        try
        {
            // With two hex digits per byte, descriptor bytes 0x12 0x05 give "1205": the first
            // digit is the version (1), the second is the source (2) and the last two are the
            // number (5). A parse failure is printed, and the fields it had not yet set keep their
            // old values.
            packVersion = Integer.valueOf(packDesHex.substring(0, 1), 16);
            packSource = Integer.valueOf(packDesHex.substring(1, 2), 16);
            packNumber = Integer.valueOf(packDesHex.substring(2, 4), 16);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        msgTypeHex = BinaryUtils.bytesToHexString(msgType);
        msgBodyHex = BinaryUtils.bytesToHexString(msgBody);

        msgTypeHex = msgTypeHex.toUpperCase();
        msgBodyHex = msgBodyHex.toUpperCase();
    }
}
