package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import org.json.JSONObject;

/**
 * Asks the pay back end for the player's credit status; params: user id, session token, and the
 * reload flag ("1" asks the server to reload).
 */
public class CreditQueryTask extends TaskCallbacks {

    public CreditQueryTask(Context context, Callback callback) {
        super(context, callback, true);
    }

    @Override
    protected String getUrl() {
        return "https://pay.example/page/credit_query.json";
    }

    @Override
    protected String getSignedParams(Context context, String... params) {
        return signedQuery(context, "user_id", getParam(0, params), "session_token", getParam(1, params),
                "reload", getParam(2, params));
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return response == null ? null : new Result(response);
    }

    public static class Result {
        private int errno;
        private int status;
        private String message;
        private boolean needReload;

        Result(JSONObject json) {
            errno = json.optInt("errno", -1);
            status = json.optInt("status", -1);
            message = json.optString("msg");
            needReload = json.optInt("need_reload") == 1;
        }

        public int getErrno() {
            return errno;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public boolean needReload() {
            return needReload;
        }
    }
}
