package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;

/**
 * Encrypts a request's own key with the key that the SDK shares with the pay back end, so that
 * the key can travel beside the data as "k".
 */
public class KeyCipher {

    private static final KeyCipher instance = new KeyCipher();

    /**
     * The pay back end must hold the same value. Its 16 characters make a 128-bit AES key.
     */
    private static final String SHARED_KEY = "7f3a9c1e5b8d2046";

    public static KeyCipher getInstance() {
        return instance;
    }

    public String encrypt(String key) {
        // Each call's result decrypts only with this same shared key.
        return CryptoUtil.encrypt(key, SHARED_KEY);
    }

    public String decrypt(String k) {
        return CryptoUtil.decrypt(k, SHARED_KEY);
    }
}
