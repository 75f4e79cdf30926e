/*
 * Checks a user's mobile pay password with the Qcoin service and reports the result through a
 * PayManager.PayCallback. verifyPayPassword reads the password and user id from the Intent, takes
 * the two session cookies, signals onStart and starts the asynchronous check. responseHandler maps
 * the reply to a PayResult. A reply goes to whichever callback the latest verifyPayPassword call
 * stored.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoopp.qcoinpay.QcoinBaseResponseHandler;
import com.qihoopp.qcoinpay.QcoinUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePwdVerifier {

    private PayManager.PayCallback callback;

    private Context context;

    private Intent intent;

    private String payPwd;

    private String pcCookie;

    private String ucCookie;

    /**
     * Reports back through the callback field, so callback must already be set, which
     * verifyPayPassword does before it starts the request.
     */
    private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {

        @Override
        public void onFailed(String errorCode, String errorTag, String errorMsg) {
            // Maps service error codes to PayResult values. Codes 1011 and 2506 send nothing to
            // the callback, and any unlisted code becomes LOCERROR.
            if ("1008".equals(errorCode)) {
                callback.onResult(PayManager.PayResult.QT_INVALID, null, errorMsg);
            } else if ("2537".equals(errorCode))
                callback.onResult(PayManager.PayResult.NO_MOBILE_PAY_PWD, null, errorMsg);
            else if ("2545".equals(errorCode))
                callback.onResult(PayManager.PayResult.MOBILE_PAY_PWD_ERROR, null, errorMsg);
            else if ("2544".equals(errorCode))
                callback.onResult(PayManager.PayResult.MOBILE_PAY_PWD_ERROR_LOCK, null, errorMsg);
            else if ("1011".equals(errorCode) || "2506".equals(errorCode)) {
            } else {
                callback.onResult(PayManager.PayResult.LOCERROR, null, errorMsg);
            }
        }

        @Override
        public void onNetWorkError(int statusCode, String errorMsg) {
            // Shows a toast that the network is unreachable, then reports LOCERROR with the
            // handler's message.
            ToastUtil.show(context, "网络环境不通");
            callback.onResult(PayManager.PayResult.LOCERROR, null, errorMsg);
        }

        @Override
        public void onSuccess(Header[] headers, Object obj) {
            // The cast requires the reply object to be a JSONObject, otherwise it throws
            // ClassCastException.
            JSONObject jsonObject = (JSONObject) obj;
            super.onSuccess(headers, jsonObject);
        }

        @Override
        public void onSuccessed(JSONObject jsonObject) {
            // The token is passed to the callback as the message argument; if "token" is missing,
            // the JSONException is only printed and the callback gets no result.
            try {
                String token = jsonObject.getString("token");
                PayLog.debug("VerifyMobilePwd", "token:" + token);
                callback.onResult(PayManager.PayResult.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    public MobilePwdVerifier(Context context) {
        this.context = context;
    }

    /**
     * If the intent, "pay_pwd", "qihoo_user_id" or the cookies are missing, the method returns
     * after logging, with neither onStart nor a result, so the caller hears nothing.
     */
    public void verifyPayPassword(Intent intent, PayManager.PayCallback payCallback) {
        this.intent = intent;
        callback = payCallback;
        if (this.intent == null) {
            PayLog.info("VerifyMobilePwd", "Intent is null!");
            return;
        }
        payPwd = this.intent.getStringExtra("pay_pwd");
        if (TextUtils.isEmpty(payPwd)) {
            PayLog.info("VerifyMobilePwd", "payPwd is null!");
            return;
        }
        String qid = this.intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            PayLog.info("VerifyMobilePwd", "Qid is null!");
            return;
        }
        String qtCookies[] = UserSession.getQtCookies();
        if (qtCookies == null) {
            PayLog.info("VerifyMobilePwd", "qtCookies is null");
            return;
        }
        // The first two characters of each non-empty cookie are dropped, for example "xyabc"
        // becomes "abc". An empty cookie leaves the field with its value from a previous call, or
        // null.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            pcCookie = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            ucCookie = qtCookies[1].substring(2);
        }
        // onStart fires only after every input check has passed, right before the request begins.
        callback.onStart();
        QcoinUtil.verifyQCoinMobilePwdAsync(context, responseHandler, payPwd, qid, pcCookie, ucCookie);
    }
}
