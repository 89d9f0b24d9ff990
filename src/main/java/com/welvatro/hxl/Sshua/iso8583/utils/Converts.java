/*
 * Packs digit or hex text two characters per byte and reads it back through ByteUtils.
 * ISO8583Utils, HexUtils and DESedeTool all convert hex through strToBcd.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

/**
 * BCD 与 ASCII 转换
 */
public class Converts {

    /**
     * 数字串压缩为 BCD, 每字节两位(0-9, A-F)
     *
     * @param asc  数字串
     * @param type 奇数长度时补 "0" 的位置: 0 左补(右对齐), 其他右补(左对齐)
     */
    public static byte[] strToBcd(String asc, int type) {
        if (asc.length() % 2 != 0) {
            // "123" with type 0 becomes "0123", giving {0x01, 0x23}; with type 1 it becomes
            // "1230", giving {0x12, 0x30}.
            asc = type == 0 ? "0" + asc : asc + "0";
        }
        byte[] bcd = new byte[asc.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) (nibble(asc.charAt(2 * i)) << 4 | nibble(asc.charAt(2 * i + 1)));
        }
        return bcd;
    }

    private static int nibble(char c) {
        // Characters that are not hex digits are not rejected but masked to four bits, so '='
        // gives 0x0D.
        if (c >= 'a') {
            return (c - 'a' + 10) & 0x0F;
        }
        if (c >= 'A') {
            return (c - 'A' + 10) & 0x0F;
        }
        return (c - '0') & 0x0F;
    }

    /**
     * BCD 展开为数字串
     */
    public static String BCD2ASC(byte[] bcd) {
        return ByteUtils.getHexStrNoSpli(bcd);
    }
}
