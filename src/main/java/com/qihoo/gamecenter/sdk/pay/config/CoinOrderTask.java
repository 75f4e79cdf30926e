package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import org.json.JSONObject;

/**
 * Asks the pay back end for a coin pay order of the intent's pay: order_id, and record.token and
 * record.seckey for the coin pay.
 */
public class CoinOrderTask extends TaskCallbacks {

    private Intent intent;

    public CoinOrderTask(Context context, Intent intent) {
        super(context, null, true);
        this.intent = intent;
    }

    public void start(final JsonCallback jsonCallback) {
        callback = new Callback<JSONObject>() {
            @Override
            public void onFinished(int tag, String msg, JSONObject data) {
                jsonCallback.onResponse(tag, msg, data);
            }
        };
        execute();
    }

    @Override
    protected String getUrl() {
        return "https://pay.example/page/coin_order.json";
    }

    @Override
    protected String getSignedParams(Context context, String... params) {
        return signedQuery(context, "access_token", intent.getStringExtra("access_token"),
                "user_id", intent.getStringExtra("qihoo_user_id"), "amount", intent.getStringExtra("amount"),
                "product_id", intent.getStringExtra("product_id"), "product_name", intent.getStringExtra("product_name"),
                "notify_uri", intent.getStringExtra("notify_uri"), "app_user_id", intent.getStringExtra("app_user_id"),
                "app_order_id", intent.getStringExtra("cpDefine"));
    }
}
