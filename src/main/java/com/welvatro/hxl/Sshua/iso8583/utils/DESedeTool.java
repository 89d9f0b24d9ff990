/*
 * Turns the hex key and data into bytes, widens the key to the 24 bytes DESede needs, runs one ECB
 * pass and returns hex. Every failure is printed and reported as an empty string, so callers test
 * for "" instead of catching.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES(ECB, 不填充), 数据与密钥均为十六进制串.
 * 密钥 16 位为单倍长(等同 DES), 32 位为双倍长(K1 K2 K1), 48 位为三倍长.
 */
public class DESedeTool {

    /**
     * @param data 十六进制数据, 长度为 16 的倍数
     * @param key  十六进制密钥
     * @param mode 0 加密, 1 解密
     * @return 十六进制结果(大写); 数据或密钥不合法时为 ""
     */
    public static String DES_3(String data, String key, int mode) {
        try {
            byte[] k = hexBytes(key);
            // An 8-byte key grows to K1 K1 and then K1 K1 K1, which acts as single DES. A 16-byte
            // key K1 K2 becomes K1 K2 K1.
            if (k.length == 8) {
                k = Arrays.copyOf(k, 16);
                System.arraycopy(k, 0, k, 8, 8);
            }
            if (k.length == 16) {
                k = Arrays.copyOf(k, 24);
                System.arraycopy(k, 0, k, 16, 8);
            }
            // Any other size, such as 12 bytes, fails here; the message gives the hex length,
            // twice the byte count.
            if (k.length != 24) {
                throw new IllegalArgumentException("key length " + key.length());
            }
            // Without padding the data must be whole 8-byte blocks; otherwise doFinal throws and
            // the result is "".
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(k, "DESede"));
            return ByteUtils.getHexStrNoSpli(cipher.doFinal(hexBytes(data)));
        } catch (Exception e) {
            System.out.println("DES_3: " + e);
            return "";
        }
    }

    /**
     * 同 DES_3, 数据不足整块时右补 "0"
     */
    public static String DES_3_new(String data, String key, int mode) {
        StringBuilder sb = new StringBuilder(data);
        // 20 hex characters get 12 zeros to make 32, which is two blocks.
        while (sb.length() % 16 != 0) {
            sb.append('0');
        }
        return DES_3(sb.toString(), key, mode);
    }

    private static byte[] hexBytes(String hex) {
        // Requires an even number of hex characters, so strToBcd never pads.
        if (!hex.matches("([0-9A-Fa-f]{2})*")) {
            throw new IllegalArgumentException("not hex: " + hex);
        }
        return Converts.strToBcd(hex, 0);
    }
}
