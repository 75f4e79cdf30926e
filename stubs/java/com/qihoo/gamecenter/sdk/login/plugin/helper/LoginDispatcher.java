package com.qihoo.gamecenter.sdk.login.plugin.helper;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.JsonResultUtil;

import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service: signs the player in at once as a new account, filling
 * LoginInfo and the session's Q and T cookies. After refuse(message), from a test, it refuses
 * every sign-in.
 */
public class LoginDispatcher {

    private static String refusal;

    /**
     * Signs the player out, and makes the sign-ins refuse with the message (null: sign in again).
     */
    public static void refuse(String message) {
        refusal = message;
        LoginInfo.set(null, null, null);
        UserSession.setQtCookies(null, null);
    }

    public static void startLogin(Context context, Intent intent, IDispatcherCallback callback) {
        if (refusal != null) {
            callback.onFinished(JsonResultUtil.toJsonString(1, refusal, null));
            return;
        }
        String qid = String.valueOf(100000000 + new Random().nextInt(900000000));
        String token = UUID.randomUUID().toString().replace("-", "");
        LoginInfo.set(token, qid, qid);
        UserSession.setQtCookies("Q=" + qid + token.substring(0, 8), "T=" + token.substring(8, 24));
        try {
            JSONObject data = new JSONObject().put("qid", qid).put("access_token", token);
            callback.onFinished(JsonResultUtil.toJsonString(0, "登录成功", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
