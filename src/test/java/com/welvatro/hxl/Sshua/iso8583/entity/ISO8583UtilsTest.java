/*
 * Packs an ISO 8583 message with ISO8583Utils, checks every byte of the result, unpacks it again,
 * and checks that a message cut short is refused. The expected hex is laid out in this order: a
 * two-byte length that leaves itself out (0x3E = 62 of the 64 bytes), an 11-byte header, the
 * message type, an 8-byte bitmap, and then the fields in bit order. Unpacking starts at byte 13,
 * just past both headers.
 */
package com.welvatro.hxl.Sshua.iso8583.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class ISO8583UtilsTest {

    @Test
    public void packsLengthHeaderBitmapAndEachFieldFormat() throws IOException {
        ISO8583Utils utils = new ISO8583Utils();
        utils.putString(0, "0200");
        utils.putString(2, "6222021234567890123");
        utils.putString(4, "1234");
        utils.putString(22, "0210");
        utils.putString(41, "1234");
        utils.putString(60, "22000001");
        utils.putString(64, "0102030405060708");
        byte[] full = utils.toISO8583();
        // Field 2 carries its length 19 in BCD and gets a trailing 0 nibble. Field 4 is
        // zero-filled on the left to 12 digits. Field 41 is ASCII, space-filled to 8 bytes. Field
        // 60 has the two-byte length 0008. Bitmap 50 00 04 00 00 80 00 11 sets bits 2, 4, 22, 41,
        // 60 and 64.
        assertEquals("003E" + "6000030000603100310000" + "0200" + "5000040000800011"
                + "1962220212345678901230" + "000000001234" + "0210" + "3132333420202020"
                + "000822000001" + "0102030405060708", ByteUtils.getHexStrNoSpli(full));

        Map<Integer, String> fields = new ISO8583Utils().fromISO8583(ByteUtils.subArray(full, 13, -1));
        assertEquals("6222021234567890123", fields.get(2));
        assertEquals("000000001234", fields.get(4));
        // Field 22 holds three digits, so the packed bytes 0210 read back as 021.
        assertEquals("021", fields.get(22));
        assertEquals("1234    ", fields.get(41));
        assertEquals("22000001", fields.get(60));
        assertEquals("0102030405060708", fields.get(64));

        // the MAC block: bit 64 set, field 64 left out
        byte[] forMac = utils.toISO8583_64();
        // Both sides skip the two length bytes, which differ because the MAC block is 8 bytes
        // shorter. Everything after them must equal the full message without its trailing 8-byte
        // field 64.
        assertArrayEquals(ByteUtils.subArray(full, 2, full.length - 8), ByteUtils.subArray(forMac, 2, -1));
    }

    @Test(expected = IOException.class)
    public void truncatedMessageIsRefused() throws IOException {
        ISO8583Utils utils = new ISO8583Utils();
        utils.putString(0, "0810");
        utils.putString(39, "00");
        byte[] full = utils.toISO8583();
        // Dropping the last byte cuts field 39, the last field, short, and unpacking must then
        // throw IOException.
        new ISO8583Utils().fromISO8583(ByteUtils.subArray(full, 13, full.length - 1));
    }
}
