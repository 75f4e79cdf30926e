/*
 * Makes one signed request for the app's pay settings and passes the outcome to a dispatcher
 * callback as JSON text. An anonymous TaskCallbacks subclass supplies the address and the signed
 * query. Its Callback adapter forwards only the data.
 */
package com.qihoo.gamecenter.sdk.support.remote;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Fetches the pay settings of this app from the pay back end; the callback gets the answer's
 * JSON text, or null when none came.
 */
public class ConfigFetcher {

    public void fetch(Context context, final Map<String, String> params, final IDispatcherCallback callback) {
        new TaskCallbacks(context, new TaskCallbacks.Callback<JSONObject>() {
            @Override
            public void onFinished(int tag, String msg, JSONObject data) {
                // tag and msg are not passed on; the caller receives only the text or null.
                callback.onFinished(data == null ? null : data.toString());
            }
        }, false) {
            @Override
            protected String getUrl() {
                return "https://pay.example/page/sdk_config.json";
            }

            @Override
            protected String getSignedParams(Context context, String... args) {
                // A TreeMap keeps the keys sorted, so the query is listed in the same order
                // whatever order the caller's map had.
                TreeMap<String, String> query = new TreeMap<String, String>();
                if (params != null) {
                    query.putAll(params);
                }
                // app_key is put after the caller's entries, so it replaces any app_key the caller
                // supplied.
                query.put("app_key", DisplayUtil.getAppKey(context));
                return DisplayUtil.buildSignedQuery(query, DisplayUtil.getAppSecret(context));
            }
        }.execute();
    }
}
