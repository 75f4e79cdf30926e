package com.qihoo.gamecenter.sdk.pay.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A bank card bound to the player's account.
 */
public class BindCard {

    private String bankCode;
    private String bankName;
    private String cardNo;

    /**
     * Gives null for a missing entry or one without a card number.
     */
    public static BindCard fromJson(JSONObject json) {
        // optString gives "" for a missing key, so this catches both an absent and an empty
        // card_no.
        if (json == null || TextUtils.isEmpty(json.optString("card_no"))) {
            return null;
        }
        BindCard card = new BindCard();
        card.bankCode = json.optString("bank_code");
        card.bankName = json.optString("bank_name");
        card.cardNo = json.optString("card_no");
        return card;
    }

    @Override
    public String toString() {
        // Missing bank fields print as empty strings, because optString gave "" for them.
        return bankName + "(" + bankCode + ") " + cardNo;
    }
}
