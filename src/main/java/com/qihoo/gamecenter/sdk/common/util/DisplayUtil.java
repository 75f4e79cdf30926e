/*
 * Helpers for screen sizes, number parsing, airplane mode, the manifest's meta-data values,
 * request signing with MD5, and per-request random keys. buildSignedQuery relies on
 * HttpClient.encode for the sent form and on md5 for the sign.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 3 dip at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float scaleTextSize(Context context, float size) {
        // Returns the size unchanged.
        return size;
    }

    /**
     * Gives 0 for a null or non-numeric text.
     */
    public static long toLong(String text) {
        try {
            // Long.parseLong also throws NumberFormatException for null, so null reaches the 0
            // branch.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Settings.Global needs API 17 or later. A missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing meta-data block or package gives an empty Bundle, so each lookup falls
            // back to its default.
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * The app key and secret are the APP_KEY and APP_SECRET meta-data of the manifest.
     */
    public static String getAppKey(Context context) {
        return getMetaData(context).getString("APP_KEY", "");
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context).getString("APP_SECRET", "");
    }

    public static boolean isStatEnabled(Context context) {
        // On unless the manifest sets STAT_ENABLED to false.
        return getMetaData(context).getBoolean("STAT_ENABLED", true);
    }

    /**
     * The query of the sorted params with "sign" added: the MD5 of each "key=value" joined with
     * "&", then "#" and the secret.
     */
    public static String buildSignedQuery(Map<String, String> params, String secret) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The signed text uses the raw values, while the sent query uses URL-encoded ones.
            // Pair order follows the map, so callers pass a sorted map such as a TreeMap.
            plain.append(plain.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
        }
        // Example: {a: "1", b: "x y"} with secret s gives "a=1&b=x+y&sign=" followed by
        // md5("a=1&b=x y#s").
        return HttpClient.encode(params) + "&sign=" + md5(plain + "#" + secret);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Java formats a negative byte with %x as its unsigned value, so each byte gives
                // exactly two digits and the digest gives 32.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new random 16-character key for one request.
     */
    public static String generateKey() {
        // 8 random bytes make 16 hex characters, the 16-byte AES key length that CryptoUtil takes.
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
