package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * Debug switches of the SDK. With DEBUG off, the pay checks tell the player nothing of why a pay
 * method is not offered.
 */
public class DebugFlags {

    public static final boolean DEBUG = false;

    /**
     * This is not final, so logging can be switched on at run time while DEBUG stays false.
     */
    public static boolean enabled = DEBUG;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
