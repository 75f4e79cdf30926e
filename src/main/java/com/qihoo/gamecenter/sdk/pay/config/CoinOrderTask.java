package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.JsonCallback;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.TreeMap;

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
        TreeMap<String, String> query = new TreeMap<String, String>();
        query.put("app_key", DisplayUtil.getAppKey(context));
        query.put("access_token", intent.getStringExtra("access_token"));
        query.put("user_id", intent.getStringExtra("qihoo_user_id"));
        query.put("amount", intent.getStringExtra("amount"));
        query.put("product_id", intent.getStringExtra("product_id"));
        query.put("product_name", intent.getStringExtra("product_name"));
        query.put("notify_uri", intent.getStringExtra("notify_uri"));
        query.put("app_user_id", intent.getStringExtra("app_user_id"));
        query.put("app_order_id", intent.getStringExtra("cpDefine"));
        return DisplayUtil.buildSignedQuery(query, DisplayUtil.getAppSecret(context));
    }
}
