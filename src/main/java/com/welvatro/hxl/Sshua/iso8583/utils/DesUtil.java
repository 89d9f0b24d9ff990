/*
 * Builds a new DES cipher on each call from the first 8 key bytes. encrypt reports failures as
 * IllegalArgumentException, while decrypt passes GeneralSecurityException on to its caller.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单倍长 DES(ECB, 不填充), 密钥取前 8 字节
 */
public class DesUtil {

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        // Key bytes after the eighth are ignored. The data must be a multiple of 8 bytes because
        // nothing pads it.
        cipher.init(mode, new SecretKeySpec(key, 0, 8, "DES"));
        return cipher;
    }
}
