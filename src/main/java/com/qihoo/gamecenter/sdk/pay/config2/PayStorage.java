package com.qihoo.gamecenter.sdk.pay.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PayChannel;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Static helpers over the "com.qihoopay.sdk" preferences and the pay orders file kept in the app's
 * files directory.
 */
public final class PayStorage {

    public static int getOperatorFlags(Context context) {
        String operatorConfig = getOperatorConfig(context);
        if (TextUtils.isEmpty(operatorConfig)) {
            // If nothing is stored, this default is matched, so getOperatorFlags never returns 0
            // just because the config is empty.
            operatorConfig = "LTYBK:YDYBK:DXLT";
        }
        // Flags are ORed, so every operator whose code appears anywhere in the string contributes
        // its bit.
        return matchOperator(PayChannel.Operator.CMCC_YBK, operatorConfig)
                | matchOperator(PayChannel.Operator.CUCC_YBK, operatorConfig) | matchOperator(PayChannel.Operator.CTCC_LT,
                operatorConfig);
    }

    private static int matchOperator(PayChannel.Operator operator, String operatorConfig) {
        // This is a substring match, so a code contained inside a longer code also matches.
        return !TextUtils.isEmpty(operatorConfig) && operatorConfig.contains(operator.getCode()) ? operator
                .getFlag() : 0;
    }

    public static final void saveOperatorConfig(Context context, String operatorConfig) {
        // Empty values are ignored, so a stored config cannot be cleared through this method.
        if (TextUtils.isEmpty(operatorConfig) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is on disk by the time this returns.
        preferences.edit().putString("server_operator_config", operatorConfig).commit();
    }

    public static final void savePreference(Context context, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Empties the stored config before a new one is written.
     */
    public static final void clear(Context context) {
        context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static final void saveVersion(Context context, String version) {
        savePreference(context, "config_version", version);
    }

    public static final void put(Context context, String key, String value) {
        savePreference(context, key, value);
    }

    /**
     * Ends the writing of a synced config by noting when the sync succeeded.
     */
    public static final void commit(Context context) {
        saveLastSyncTime(context);
    }

    public static final String getOperatorConfig(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE);
        return preferences.getString("server_operator_config", "");
    }

    public static final String getPreference(Context context, String key) {
        if (TextUtils.isEmpty(key) || context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static final void saveLastSyncTime(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE);
        preferences.edit().putLong("config_last_sync_success_time", System.currentTimeMillis()).commit();
    }

    // Stored orders end with a separator; the last character is dropped and the rest wrapped as a JSON array.
    public static String readPayOrders(Context context) {
        String content = null;
        try {
            File file = getPayOrdersFile(context);
            // A missing or empty file gives "" rather than "[]".
            if (file.length() == 0) {
                return "";
            }
            // The buffer is sized from the file's byte length, which is at least the number of
            // chars read for this file.
            char chars[] = new char[(int) file.length()];
            FileReader fileReader = new FileReader(file);
            int readCount = fileReader.read(chars);
            content = new String(chars, 0, readCount);
            fileReader.close();
            PayLog.debug("SDKUtils", "readAllPayOrders : " + content);
            // An input of "a,b," becomes "[a,b]"; a single-character file gives "[]".
            content = "[" + content.substring(0, content.length() - 1) + "]";
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }

    /**
     * Adds one order, a JSON object, to the pay orders file, followed by ",".
     */
    public static void addPayOrder(Context context, String order) {
        try {
            FileWriter writer = new FileWriter(getPayOrdersFile(context), true);
            writer.write(order + ",");
            writer.close();
        } catch (IOException e) {
            PayLog.error("SDKUtils", "addPayOrder: " + e);
        }
    }

    /**
     * Drops the orders that a sync handed over, as readPayOrders gave them, from the start of the
     * pay orders file; the orders added since stay for the next sync. Nothing is dropped once the
     * file no longer starts with them, as when another sync has cleared them.
     */
    public static void clearPayOrders(Context context, String handedOver) {
        PayLog.debug("SDKUtils", "clearAllPayOrders --");
        String orders = readPayOrders(context);
        if (TextUtils.isEmpty(handedOver) || TextUtils.isEmpty(orders)) {
            return;
        }
        // readPayOrders gives "[" and the file's text with its last "," as "]": the "," goes back.
        String sent = handedOver.substring(0, handedOver.length() - 1) + ",";
        String stored = orders.substring(0, orders.length() - 1) + ",";
        if (!stored.startsWith(sent)) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(getPayOrdersFile(context));
            writer.write(stored.substring(sent.length()));
            writer.close();
        } catch (IOException e) {
            PayLog.error("SDKUtils", "clearPayOrders: " + e);
        }
    }

    private static File getPayOrdersFile(Context context) {
        // The file is named "sdk_pay_orders" and sits in the app's internal files directory.
        return new File(context.getFilesDir().getPath() + "/sdk_pay_orders");
    }
}
