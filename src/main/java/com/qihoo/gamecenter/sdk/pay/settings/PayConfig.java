/*
 * Static payment settings, filled mostly from a server JSON response by applyConfig and read
 * through getters by other pay code such as the SMS check and the bind-card reload. applyConfig
 * updates the SMS switch, the credit verify amount, the multi-bind refresh flag and the mobile
 * password switches. It also pushes the bound card list and query flag into CreditConfig. Fields
 * keep their defaults until a response with error_code 0 arrives, and the setters override single
 * values.
 */
package com.qihoo.gamecenter.sdk.pay.settings;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付配置
 * 
 */
public class PayConfig {
    private static String serverHost = "www.mo9.com.cn";

    private static boolean payEnabled = false;

    private static boolean smsPayEnable = false;

    private static boolean debugEnabled = DebugFlags.enabled;

    /**
     * This default is also the applyConfig fallback when credit_verify_amount is absent.
     */
    private static int creditVerifyAmount = 20000;
    
    /**
     * Defaults to true, so before any config arrives the status-0 reload in CreditConfig depends
     * only on the card count.
     */
    private static boolean shouldRefreshMultiBind = true;
    
    private static boolean mobilePwdOn = false;
    
    private static boolean mobilePwdLimit = false;
    
    private static int mobilePwdSet = 0;

    public static void setMobilePwdSet(int mobilePwdSet) {
        PayConfig.mobilePwdSet = mobilePwdSet;
    }

    public static void setServerHost(String serverHost) {
        PayConfig.serverHost = serverHost;
    }

    public static void setPayEnabled(boolean payEnabled) {
        PayConfig.payEnabled = payEnabled;
    }

    public static boolean isPayEnabled() {
        return PayConfig.payEnabled;
    }

    public static void setCreditVerifyAmount(int amount) {
        PayConfig.creditVerifyAmount = amount;
    }

    /**
     * A null or empty string, an unparsable string or a nonzero error_code leaves every setting
     * untouched.
     */
    public static void applyConfig(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                PayLog.debug("PayConfig", "data:" + result);
                JSONObject data = new JSONObject(result);
                int errorCode = data.optInt("error_code", -1);
                if (errorCode == 0) {
                    // Only the exact integer 1 enables SMS pay; a missing key reads as 0, which
                    // turns it off.
                    smsPayEnable = data.optInt("can_use_sms", 0) == 1;
                    PayLog.debug("PayConfig", "sSmsPayEnable=", smsPayEnable);
                    creditVerifyAmount = data.optInt("credit_verify_amount", 20000);
                    PayLog.debug("PayConfig", "sCreditVerifyAmount=", creditVerifyAmount);
                    // A missing key defaults to 1 here and keeps the refresh on, whereas
                    // can_use_sms defaults to off.
                    shouldRefreshMultiBind = data.optInt("credit_reload_multi", 1) == 1;
                    PayLog.debug("PayConfig", "sShouldRefreshMultiBind=", shouldRefreshMultiBind);
                    JSONObject moduleObject = data.optJSONObject("module_config");
                    // Mobile password values change only when the full
                    // module_config.switch.mobilepwd path exists. optInt gives 0 for missing
                    // members, so an empty mobilepwd object turns both switches off and sets
                    // mobilePwdSet to 0.
                    if(moduleObject != null) {
                        JSONObject switchObject = moduleObject.optJSONObject("switch");
                        if(switchObject != null) {
                            JSONObject mobilePwdObject = switchObject.optJSONObject("mobilepwd");
                            if(mobilePwdObject != null) {
                                mobilePwdOn = mobilePwdObject.optInt("is_on") == 1;
                                mobilePwdLimit = mobilePwdObject.optInt("limit_switch") == 1;
                                mobilePwdSet = mobilePwdObject.optInt("hasmobilepwd");
                            }
                        }
                    }
                    
                    // Stays null without bind_cards or its cards array, and setBindCards(null)
                    // then empties the store, so a successful config without bind_cards clears the
                    // cards and sets bindQuerySucc to false.
                    ArrayList<BindCard> bindCards = null;
                    boolean bindQuerySucc = false;
                    JSONObject bindsObject = data.optJSONObject("bind_cards");
                    if (bindsObject != null) {
                        bindQuerySucc = bindsObject.optInt("succ", 0) == 1;
                        JSONArray cardArray = bindsObject.optJSONArray("cards");
                        if (cardArray != null) {
                            int length = cardArray.length();
                            bindCards = new ArrayList(length);
                            for (int i=0; i<length; i++) {
                                // Entries that BindCard.fromJson turns into null are skipped, so
                                // the list can be shorter than the array.
                                BindCard card = BindCard.fromJson(cardArray.optJSONObject(i));
                                if (card != null) {
                                    bindCards.add(card);
                                    PayLog.debug("PayConfig", card.toString());
                                }
                            }
                        }
                    }
                    PayLog.debug("PayConfig", "sBindQuerySucc=", bindQuerySucc);
                    CreditConfig.setBindQuerySucc(bindQuerySucc);
                    CreditConfig.setBindCards(bindCards);
                }
            }
        } catch (JSONException e) {
            // Only parse failures reach here; the error is logged and the settings keep their
            // previous values.
            PayLog.error("PayConfig", e.toString());
        }
    }

    public static void setMobilePwdLimit(boolean mobilePwdLimit) {
        PayConfig.mobilePwdLimit = mobilePwdLimit;
    }

    public static boolean isSmsPayEnable() {
        return smsPayEnable;
    }

    public static int getCreditVerifyAmount() {
        return creditVerifyAmount;
    }

    public static boolean isShouldRefreshMultiBind() {
        return shouldRefreshMultiBind;
    }

    public static boolean isMobilePwdOn() {
        return mobilePwdOn;
    }

    public static boolean isMobilePwdLimit() {
        return mobilePwdLimit;
    }

    public static int getMobilePwdSet() {
        return mobilePwdSet;
    }
}
