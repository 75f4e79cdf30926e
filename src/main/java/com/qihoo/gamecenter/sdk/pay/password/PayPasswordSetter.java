/*
 * Starts the Qcoin flow that sets or resets the mobile pay password and handles the broadcast that
 * reports its outcome. setPayPassword takes the session cookies and user id, registers
 * SetResultReceiver for the package name plus "mg_is_caller", then calls QcoinUtil.setMobilePwd
 * with that same suffix. The receiver reads the error codes and states from the broadcast, records
 * a successful set, reports to the PayListener and unregisters itself, so each registration serves
 * one result. Without a network the listener gets 0 at once.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import com.qihoopp.qcoinpay.QcoinUtil;

public class PayPasswordSetter {

    /**
     * An inner class, so it uses the enclosing activity and callback and can unregister itself.
     */
    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String pcErrorCode = bundle.getString("pc_error_code");
            String ucErrorCode = bundle.getString("uc_error_code");
            String errorMsg = bundle.getString("error_msg");
            PayLog.info("SetPayPassWord", "SetResultReceiver mPCErrorCode " + pcErrorCode);
            PayLog.info("SetPayPassWord", "SetResultReceiver mUCErrorCode " + ucErrorCode);
            PayLog.info("SetPayPassWord", "SetResultReceiver mErrorMsg " + errorMsg);

            // pc error 1008 opens the login container with action code 4009911 and unregisters,
            // but the listener gets no onAction call on this path.
            if ("1008".equals(pcErrorCode)) {
                Intent intentLogin = new Intent();
                intentLogin.putExtra("action_code", 4009911);
                intentLogin.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentLogin.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(intentLogin);
                unregisterResultReceiver();
            } else {
                // getInt gives 0 when a state is missing, and 0 means nothing to report for that
                // state.
                int setState = bundle.getInt("set_state");
                int manState = bundle.getInt("man_state");
                PayLog.debug("SetPayPassWord", "SetPayPawd onReceive-setState:" + setState);
                if (setState != 0) {
                    // 300 marks the password as set in PayConfig and in the "pay_pwd_switch"
                    // preference. 400 only records a statistic. 500 and 600 show set-failed and
                    // reset-failed toasts. Any other non-zero value shows an unknown-case toast.
                    if (setState == 300) {
                        PayConfig.setMobilePwdSet(1);
                        PreferenceUtil.put(context, "pay_pwd_switch", 1);
                        // Statistics events are sent only when DisplayUtil.isStatEnabled allows
                        // them.
                        if (DisplayUtil.isStatEnabled(context)) {
                            QHStatDo.event("360PaySdk_Offline_set_mobile_password_success", null);
                        }
                    } else if (setState == 400) {
                        if (DisplayUtil.isStatEnabled(context)) {
                            QHStatDo.event("360PaySdk_Offline_mobile_password_finded_success", null);
                        }
                    } else if (setState == 500) {
                        ToastUtil.show(activity, "设置密码失败");
                    } else if (setState == 600) {
                        ToastUtil.show(activity, "重置密码失败");
                    } else {
                        ToastUtil.show(activity, "未知情况");
                    }
                }
                // manState 700 and 800 pass silently; any other non-zero value shows the
                // unknown-case toast.
                if (manState != 0)
                    if (manState == 700 || manState == 800) {
                    } else {
                        ToastUtil.show(activity, "未知情况");
                    }
                PayLog.debug("SetPayPassWord", "PreferenceConsts.PAY_PWD_SWITCH:"
                        + PreferenceUtil.get(activity, "pay_pwd_switch"));
                // Unregisters before notifying, so later broadcasts are ignored until
                // setPayPassword registers again.
                unregisterResultReceiver();
                // Reports 65312 with 1 for every non-1008 broadcast, whatever setState held; the
                // listener is optional.
                if (callback != null)
                    callback.onAction(65312, null, 1);
            }
        }
    }


    private Activity activity;

    private Intent intent;

    private PayListener callback;

    private SetResultReceiver resultReceiver;

    private String pcCookie;

    private String ucCookie;

    public PayPasswordSetter(Context context, Intent intent) {
        // The cast requires an Activity context, because the receiver, toasts and the login screen
        // all use it.
        activity = (Activity) context;
        this.intent = intent;
    }

    private void registerResultReceiver() {
        // The null check stops a second registration while one is active. If registering fails,
        // the field is reset to null so a later call tries again.
        if (resultReceiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                resultReceiver = new SetResultReceiver();
                // From API level 33 a receiver needs an export flag; RECEIVER_NOT_EXPORTED accepts
                // broadcasts only from within the app.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(resultReceiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultReceiver = null;
            }
        }
    }

    private void unregisterResultReceiver() {
        if (resultReceiver != null) {
            try {
                activity.unregisterReceiver(resultReceiver);
                // The field is cleared only after a successful unregister, so a failed attempt
                // keeps the reference.
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(PayListener payCallback) {
        callback = payCallback;
    }

    /**
     * updatePayPwd is passed through unchanged to QcoinUtil.setMobilePwd. Missing cookies show a
     * toast and return without telling the listener.
     */
    public void setPayPassword(boolean updatePayPwd) {
        String qtCookies[] = UserSession.getQtCookies();
        if (qtCookies == null) {
            PayLog.debug("SetPayPassWord", "qtCookies is null");
            ToastUtil.show(activity, "信息获取失败");
            return;
        }
        // Drops the first two characters of each non-empty cookie, as MobilePwdVerifier does; an
        // empty cookie keeps the earlier field value.
        if (!TextUtils.isEmpty(qtCookies[0])) {
            pcCookie = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            ucCookie = qtCookies[1].substring(2);
        }
        String qid = intent.getStringExtra("qihoo_user_id");
        if (NetworkUtil.isNetworkAvailable(activity)) {
            // The receiver is registered before the flow starts, so the result broadcast cannot
            // arrive before anything is listening.
            registerResultReceiver();
            QcoinUtil.setMobilePwd(activity, qid, pcCookie, ucCookie, updatePayPwd, "mg_is_caller", "");
        } else {
            // Offline, nothing is registered, and the listener gets 65312 with 0 in place of a
            // broadcast result.
            ToastUtil.show(activity, "网络环境不通");
            if (callback != null) {
                callback.onAction(65312, null, 0);
            }
        }
    }
}
