/*
 * Posts the caller's first task parameter as pay_info and the intent's amount extra as a signed
 * query to the SMS order address. A non-null JSON answer becomes a Result, which the caller reads
 * for success and the extra info.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import org.json.JSONObject;

/**
 * Asks the pay back end for a CMCC SMS order; its extra info (16 characters) ends the pay SMS.
 */
public class SmsOrderTask extends TaskCallbacks {

    private Intent intent;

    public SmsOrderTask(Context context, Callback callback, Intent intent) {
        super(context, callback, true);
        this.intent = intent;
    }

    @Override
    protected String getUrl() {
        return "https://pay.example/page/sms_order.json";
    }

    @Override
    protected String getSignedParams(Context context, String... params) {
        // getParam(0, params) takes the first task argument. The amount comes from the intent
        // given to the constructor, so that intent must not be null.
        return signedQuery(context, "pay_info", getParam(0, params), "amount", intent.getStringExtra("amount"));
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        // A missing answer gives null rather than a failed Result, so callers must check for both.
        return response == null ? null : new Result(response);
    }

    public static class Result {
        private int errorCode;
        private String extraInfo;

        Result(JSONObject json) {
            // A missing error_code reads as -1, so isSuccess holds only when the answer carries 0
            // itself. A missing extra_info reads as an empty string.
            errorCode = json.optInt("error_code", -1);
            extraInfo = json.optString("extra_info");
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getExtraInfo() {
            return extraInfo;
        }
    }
}
