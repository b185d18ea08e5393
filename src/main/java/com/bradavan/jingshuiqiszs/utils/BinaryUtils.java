/*
 * Byte and hex-string helpers that read every byte as unsigned.
 */
package com.bradavan.jingshuiqiszs.utils;

public class BinaryUtils {

    // 4个字节，低位在前：{0x34, 0x12, 0, 0} -> 0x1234
    public static int byteArray2Int(byte[] bytes) {
        // Reads only bytes 0 to 3, and more than four are ignored; fewer than four throw. A set
        // high bit in byte 3 gives a negative int.
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    // 无符号
    public static int byteToInt(byte b) {
        // A byte of -1 gives 255, not -1.
        return b & 0xff;
    }

    // 小写十六进制，空数组得到 ""
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // bytesToHexString 的反向："0a0b" -> {0x0a, 0x0b}
    public static byte[] hexStringToBytes(String hex) {
        // Odd-length input drops the last character; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
