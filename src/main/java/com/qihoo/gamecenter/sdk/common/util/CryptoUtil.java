/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, carrying the cipher text as
 * unwrapped Base64. Under ECB, the same text and key always give the same cipher text.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-character key; the cipher text travels as Base64.
 */
public class CryptoUtil {

    public static String encrypt(String text, String key) {
        // Text and key bytes use the platform's default charset. The key must come to 16, 24 or 32
        // bytes.
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(), key), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP), key));
    }

    private static byte[] run(int mode, byte[] input, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            // A wrong key length, a bad padding on decrypt and any other cipher failure all
            // surface as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
