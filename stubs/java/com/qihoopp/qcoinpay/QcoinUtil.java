package com.qihoopp.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the coin-pay library's calls. Its password calls answer as for an account with no
 * pay password: error "2537", and setting one fails. Only answer(code), from a test, sets another
 * answer; answer(null) makes them succeed.
 */
public class QcoinUtil {

    private static String errorCode = "2537";

    public static void answer(String code) {
        errorCode = code;
    }

    public static void setResFullPath(String path) {
    }

    public static void verifyQCoinMobilePwdAsync(Context context, final QcoinBaseResponseHandler handler,
            final String payPwd, final String qid, String pcCookie, String ucCookie) {
        final String code = errorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code != null) {
                    handler.onFailed(code, "verify", "支付密码校验失败(" + code + ")");
                    return;
                }
                try {
                    handler.onSuccess(new Header[0], new JSONObject().put("token", Integer.toHexString((qid + payPwd).hashCode())));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Answers on the broadcast packageName + caller: set_state 300 (set) or 400 (found again) on
     * success, 500 or 600 on failure, or the pc_error_code of the answer.
     */
    public static void setMobilePwd(Activity activity, String qid, String pcCookie, String ucCookie,
            boolean update, String caller, String extra) {
        Intent result = new Intent(activity.getPackageName() + caller).setPackage(activity.getPackageName());
        if (errorCode == null) {
            result.putExtra("set_state", update ? 400 : 300);
        } else {
            result.putExtra("pc_error_code", errorCode);
            result.putExtra("error_msg", "设置支付密码失败(" + errorCode + ")");
            result.putExtra("set_state", update ? 600 : 500);
        }
        activity.sendBroadcast(result);
    }
}
