/*
 * Times one pay and builds the maps sent with pay events. recordAmount marks the start,
 * savePayAmount may later replace the amount, and createPayData reads both back.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the amount and start time of the current pay in the "pay_start_time" preferences and
 * builds the data of the pay events.
 */
public class StatUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("pay_start_time", Context.MODE_PRIVATE);
    }

    public static void recordAmount(Context context, Long amount) {
        // The start time and the amount are written together, in one synchronous commit. A null
        // amount throws NullPointerException on unboxing.
        getPreferences(context).edit().putLong("pay_start_time", System.currentTimeMillis())
                .putLong("pay_amount", amount).commit();
    }

    public static void savePayAmount(Context context, Long amount) {
        // Changes only the amount and leaves the recorded start time as it was.
        getPreferences(context).edit().putLong("pay_amount", amount).commit();
    }

    public static Map<String, String> createFailData(String reason) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("reason", reason);
        return data;
    }

    public static Map<String, String> createPayData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Map<String, String> data = new HashMap<String, String>();
        data.put("pay_amount", String.valueOf(preferences.getLong("pay_amount", 0)));
        // Milliseconds since the last recordAmount. Example: started at 1000 and read at 4500
        // gives "3500". With no start recorded the default of 0 makes this the current epoch time.
        data.put("pay_time", String.valueOf(System.currentTimeMillis() - preferences.getLong("pay_start_time", 0)));
        return data;
    }
}
