/*
 * Stores int settings in the "qihoo_sdk_settings" preferences.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings, such as "pay_pwd_switch".
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("qihoo_sdk_settings", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, int value) {
        // commit writes synchronously before returning.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int get(Context context, String key) {
        // A key never stored reads 0.
        return getPreferences(context).getInt(key, 0);
    }
}
