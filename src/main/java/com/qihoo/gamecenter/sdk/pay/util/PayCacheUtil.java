package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;

public class PayCacheUtil {

    /**
     * When the cached pay-channel config was last changed on the server; 0 when none is cached.
     */
    public static long getLastModified(Context context) {
        // A stored 0 cannot be told apart from no entry.
        return context.getSharedPreferences("com.qihoopay.sdk", Context.MODE_PRIVATE).getLong("pay_config_last_modified", 0);
    }
}
