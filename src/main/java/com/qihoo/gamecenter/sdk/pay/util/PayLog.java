/*
 * Wraps android.util.Log at debug, info, warn and error level. Each method joins its parts' string
 * forms into one message, so callers pass pieces instead of building text. The paired names
 * debug/log, i/info and e/error write at the same level.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.util.Log;

/**
 * The pay module's log; the parts of a message are joined.
 */
public class PayLog {

    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) writes a null part as "null" instead of throwing.
            text.append(part);
        }
        return text.toString();
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void log(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }
}
