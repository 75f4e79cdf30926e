/*
 * Wraps the coin payment SDK. The constructor points the SDK at its resource file, and pay()
 * requests an order from the server through CoinOrderTask. If the order succeeds and carries
 * credentials, pay() launches QcoinActivity from the caller's activity. Results reach the caller
 * only through the PayCallback, whose onStart fires once the order response arrives and before any
 * onResult. The intent passed in is both the order request and the template for the launch intent.
 */
package com.qihoo.gamecenter.sdk.pay.coin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PathUtil;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.task.JsonCallback;
import com.qihoo.gamecenter.sdk.pay.PayManager.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayManager.PayResult;
import com.qihoo.gamecenter.sdk.pay.config.CoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoopp.qcoinpay.QcoinActivity;
import com.qihoopp.qcoinpay.QcoinUtil;

import org.json.JSONObject;

/**
 * 360币支付SDK,再次封装，用于集成到360通用SDK中
 */
public class CoinPayHelper {
    /**
     * Order request supplied by the caller; startCoinActivity launches a copy of it, so this
     * object is not changed.
     */
    private Intent intent;
    private Activity activity;
    /**
     * Set only when the server reports error_code 0, and before the token and seckey are checked.
     */
    private String orderId;
    private PayCallback callback;

    public CoinPayHelper(Activity activity, Intent intent, PayCallback callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        PayLog.debug("QihooCoinPay", "360bi res_path:" + "360sdk_res/res_9016_7.dat");
        // Set once per helper, before pay() can launch QcoinActivity.
        QcoinUtil.setResFullPath("360sdk_res/res_9016_7.dat");
    }

    /**
     * Creates an order and, if the server returns both a token and a seckey, opens the coin
     * payment activity. Every path ends in exactly one onResult call.
     */
    public void pay() {
        new CoinOrderTask(activity, intent).start(new JsonCallback() {
            @Override
            public void onResponse(int retcode, String errMsg, JSONObject data) {
                // onStart runs for every response, failures included, so the caller always sees
                // onStart before the single onResult.
                callback.onStart();
                if (retcode == 0 && data != null) {
                    PayLog.debug("QihooCoinPay", "\nOrder Info: \n" ,data.optString("order_id"));
                    // A missing error_code becomes -1, which falls through to the generic
                    // ORDER_FAILURE branch with the server's "error" text.
                    int errCode = data.optInt("error_code", -1);
                    if(errCode ==0){
                        orderId = data.optString("order_id");
                        JSONObject record = data.optJSONObject("record");
                        if(record != null){
                            //从data.record获取token和seckey
                            String token = record.optString("token");
                            String seckey = record.optString("seckey");
                            // QcoinActivity needs both values; if either is empty, the result is
                            // ORDER_FAILURE with an empty order id, even though orderId was
                            // already stored.
                            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)){
                                // ONGOING is reported before the launch; the final outcome comes
                                // back through the host activity's result for request code 2.
                                callback.onResult(PayResult.ONGOING, orderId, "调用360币sdk");
                                startCoinActivity(token, seckey);
                            }else{
                                callback.onResult(PayResult.ORDER_FAILURE, "",ErrorMessages.getMessage(ErrorCode.order_num_achieve_fail));
                            }
                        }else{
                            callback.onResult(PayResult.ORDER_FAILURE, "",ErrorMessages.getMessage(ErrorCode.order_num_achieve_fail));
                        }
                    } else if ((errCode == 4010201)||(errCode == 4010202)) {
                        //提示 登陆已失效，请重新登录
                        callback.onResult(PayResult.TOKEN_INVALID, "","登录已失效，请重新登录");
                    } else if ((errCode == 4009911)||(errCode == 4009912)||(errCode == 4009913)||(errCode == 4009914)) {

                        // These four server codes give QT_INVALID rather than TOKEN_INVALID,
                        // although the message shown is the same.
                        callback.onResult(PayResult.QT_INVALID, "","登录已失效,请重新登录");

                    } else{
                        callback.onResult(PayResult.ORDER_FAILURE, "", data.optString("error"));
                    }
                    
                } else {
                    // Reached when the order task itself failed (nonzero retcode) or returned no
                    // data; errMsg comes from the task, not the server body.
                    callback.onResult(PayResult.LOCERROR, "", errMsg);
                }
            }
        });
    }

    private void startCoinActivity(String token, String seckey) {
        // Cloning carries every extra of the order intent into the launch and leaves the caller's
        // intent unchanged.
        Intent clone = (Intent) intent.clone();
        clone.setClass(activity, QcoinActivity.class);
        // Points the SDK at the "9016" subfolder of the SDK base folder.
        clone.putExtra("basefolder_load", PathUtil.getBaseFolder(activity) + "9016");
        clone.putExtra("token", token);
        clone.putExtra("seckey", seckey);
        // Request code 2 identifies this launch in the host activity's onActivityResult.
        activity.startActivityForResult(clone, 2);
    }
}
