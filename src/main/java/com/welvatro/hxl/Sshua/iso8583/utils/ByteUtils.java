/*
 * Hex formatting and small array helpers built on one uppercase digit table. The ISO 8583 code
 * uses getHexStrNoSpli both to show binary fields and to read BCD back as digit text.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import java.util.Arrays;

/**
 * 字节数组工具
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 两字节(高位在前)转为无符号整数
     */
    public static int bytesToInt2B(byte[] b) {
        // Each byte is masked to 0-255 first because Java bytes are signed: {0x01, 0x2C} gives 300
        // and {0xFF, 0xFF} gives 65535.
        return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
    }

    /**
     * 截取 [start, end) , end 为 -1 时截到末尾
     */
    public static byte[] subArray(byte[] src, int start, int end) {
        return Arrays.copyOfRange(src, start, end == -1 ? src.length : end);
    }

    /**
     * 十六进制字符串(大写, 无分隔)
     */
    public static String getHexStrNoSpli(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Shifting a negative byte sign-extends, and & 0x0F removes the extra bits: 0xA5 gives
            // "A5".
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串(大写, 以空格分隔)
     */
    public static String getHexStr(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 3);
        for (byte x : b) {
            // A space goes before every byte except the first, so there is no trailing space.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    public static void printHexStr(byte[] b) {
        System.out.println(getHexStr(b));
    }

    public static void printHexStr(byte[] b, String title) {
        // The title is joined with no separator in between.
        System.out.println(title + getHexStr(b));
    }
}
