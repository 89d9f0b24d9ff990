/*
 * Checks the cryptographic helpers against values the test computes on its own. These are DES and
 * triple-DES results, the retail MAC rebuilt with the JDK's DES cipher, a PIN block, and an
 * encrypted track that must decrypt back to the clear track. The 32-hex-digit KEY is a
 * double-length key: its first 16 digits are k1 and its last 16 are k2.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;
import com.welvatro.hxl.Sshua.iso8583.utils.Converts;
import com.welvatro.hxl.Sshua.iso8583.utils.DESedeTool;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ISO8583ToolTest {

    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String TRACK2 = "6222021234567890123D25121010000000000";

    @Test
    public void tripleDesMatchesTheDesVectorForSingleAndDoubleKeys() {
        // The third argument picks the direction, 0 to encrypt and 1 to decrypt. A double key made
        // of one key twice gives the same result as the single key, because
        // encrypt-decrypt-encrypt with equal halves reduces to one DES encryption.
        assertEquals("85E813540F0AB405", DESedeTool.DES_3("0123456789ABCDEF", "133457799BBCDFF1", 0));
        assertEquals("85E813540F0AB405",
                DESedeTool.DES_3("0123456789ABCDEF", "133457799BBCDFF1133457799BBCDFF1", 0));
        assertEquals("0123456789ABCDEF", DESedeTool.DES_3_new("85E813540F0AB405", "133457799BBCDFF1", 1));
    }

    @Test
    public void standardMacIsTheRetailMacOverZeroPaddedData() throws Exception {
        byte[] k1 = Converts.strToBcd(KEY.substring(0, 16), 0);
        byte[] k2 = Converts.strToBcd(KEY.substring(16), 0);
        // Data that fills its last block gets no extra zero block.
        for (String text : new String[] {"0200 message of thirty-seven bytes ..",
                "0200 message of forty bytes, eight each."}) {
            byte[] data = text.getBytes();
            Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
            cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"), new IvParameterSpec(new byte[8]));
            // The data is zero-padded to the next multiple of eight: 37 bytes become 40, and 40
            // stays 40 because (40 + 7) / 8 * 8 is 40.
            byte[] chained = cbc.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
            Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding");
            ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, "DES"));
            // Retail MAC final step: the last CBC block is decrypted under k2 and then encrypted
            // again under k1.
            byte[] last = ecb.doFinal(chained, chained.length - 8, 8);
            ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"));
            // Only the first eight hex digits, the first four bytes of the result, make up the
            // expected MAC.
            String expected = ByteUtils.getHexStrNoSpli(ecb.doFinal(last)).substring(0, 8);

            assertEquals(expected, ISO8583Tool.macEncryptStandard(data, KEY));
        }
    }

    @Test
    public void macsCoverTheWholeMessage() {
        byte[] data = "0200 message of thirty-seven bytes ..".getBytes();
        byte[] tail = data.clone();
        tail[tail.length - 1] = '!';
        // The 37-byte message ends in a partial block, so changing its last byte shows that both
        // MAC variants read the final bytes.
        String mac = ISO8583Tool.macEncrypt(data, KEY);
        assertEquals(16, mac.length());
        assertEquals(mac, ISO8583Tool.macEncrypt(data.clone(), KEY));
        assertNotEquals(mac, ISO8583Tool.macEncrypt(tail, KEY));
        assertNotEquals(ISO8583Tool.macShEncrypt(data, KEY), ISO8583Tool.macShEncrypt(tail, KEY));
    }

    @Test
    public void pinBlockIsFormatZeroUnderThePinKey() {
        String block = ISO8583Tool.pinEncrypt(TRACK2, "123456", KEY);
        // Decrypting under the PIN key gives the clear block. XOR with the PAN field then removes
        // the PAN part.
        long clear = Long.parseUnsignedLong(DESedeTool.DES_3(block, KEY, 1), 16);
        long pan = Long.parseUnsignedLong("0000123456789012", 16);
        // The PAN field is four zeros followed by the twelve PAN digits just left of the check
        // digit. What remains after the XOR is a zero, the PIN length, the PIN digits and then F
        // fill.
        assertEquals("06123456FFFFFFFF", String.format("%016X", clear ^ pan));
    }

    @Test
    public void trackEncryptedUnderTheWorkingKeyDecryptsWithTheMasterKey() {
        String workKey = "11111111111111112222222222222222";
        String workKeyUnderMaster = DESedeTool.DES_3_new(workKey, KEY, 0);
        String encrypted = ISO8583Tool.magneticEncrypt(workKey, TRACK2);
        // 48 hex digits hold the 37-character track padded to 24 bytes; the 11 F digits checked
        // below are that padding.
        assertEquals(48, encrypted.length());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured so the test can check afterwards that the clear track was
        // never printed.
        System.setOut(new PrintStream(printed));
        try {
            assertEquals(TRACK2 + "FFFFFFFFFFF", ISO8583Tool.decryptTrack(encrypted, workKeyUnderMaster, KEY));
        } finally {
            System.setOut(console);
        }
        // The clear track is not printed.
        assertFalse(printed.toString().contains(TRACK2));
    }
}
