package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;

public class PayEnvironment {

    /**
     * Marks the pay module as in use, before a pay screen shows.
     */
    public static void init() {
        // This only sets the flag; nothing here clears it.
        PayConfig.setPayEnabled(true);
    }
}
