/*
 * Thin wrappers that move between text, its ASCII bytes and hex, reusing ByteUtils and Converts.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import java.nio.charset.StandardCharsets;

/**
 * 十六进制字符串工具
 */
public class HexUtils {

    public static String toHexString(byte[] b) {
        return ByteUtils.getHexStrNoSpli(b);
    }

    /**
     * 字符串的 ASCII 码转为十六进制串: "1A" -> "3141"
     */
    public static String encodehex(String s) {
        return ByteUtils.getHexStrNoSpli(s.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * encodehex 的逆运算: "3141" -> "1A"
     */
    public static String decodehex(String hex) {
        // Input of odd length gets a '0' on the left before the characters are paired.
        return new String(Converts.strToBcd(hex, 0), StandardCharsets.US_ASCII);
    }

    /**
     * 是否为非空的十进制数字串
     */
    public static boolean isNumeric(String s) {
        // Null and empty give false, and signs, spaces or decimal points fail the match.
        return s != null && s.matches("[0-9]+");
    }
}
