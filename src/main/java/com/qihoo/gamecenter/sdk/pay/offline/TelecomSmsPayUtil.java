/*
 * Decides whether a payment request can go through carrier SMS billing for SIMs with operator code
 * 46003 or 46005. handleSmsPay runs a fixed chain of checks, and any of them can stop it with
 * false: SIM, asset file, stored operator flags, order extras, order info, fixed amount and amount
 * match. Last, it checks the package name and app key against the XML config read through
 * UnicomSmsPayUtil. showTip and showEnumTip always log and show a toast only when needToast is
 * set.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PayChannel;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.OrderInfo;
import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

/**
 * <pre>
 * 描述：电信短链计费
 * </pre>
 *
 */
public class TelecomSmsPayUtil {

    private static void showEnumTip(Context context, ErrorMessages.ErrorCode code, boolean needToast) {
        if (needToast) {
            ToastUtil.show(context, ErrorMessages.getMessage(code));
        }
        PayLog.i("TelecomSMSPayUtil", ErrorMessages.getMessage(code));
    }

    private static void showTip(Context context, String reason, boolean needToast) {
        if (needToast) {
            ToastUtil.show(context, reason);
        }
        PayLog.i("TelecomSMSPayUtil", reason);
    }

    /***
     * 判断是否为电信的卡
     */
    public static boolean isTelecomSim(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        PayLog.i("TelecomSMSPayUtil", "simState=" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) {//设备的卡状态是否正常
            return false;
        }
        // The exact operator code is tried first and the subscriber id prefix only as a fallback,
        // so an empty operator with a subscriber id beginning 46005 still returns true.
        String operator = telephonyManager.getSimOperator();
        PayLog.i("TelecomSMSPayUtil", "operator=" + operator);
        if (!TextUtils.isEmpty(operator) && (operator.equals("46003") || operator.equals("46005"))) {
            return true;
        }
        String subscribeId = telephonyManager.getSubscriberId();
        PayLog.i("TelecomSMSPayUtil", "subscribeId=" + subscribeId);
        if (!TextUtils.isEmpty(subscribeId)) {
            if (subscribeId.startsWith("46003") || subscribeId.startsWith("46005")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较china_unicom.xml中的配置值与期望值，不一致时提示reason
     */
    private static boolean checkConfigValue(Context context, String name, String value, String reason, boolean needToast) {
        // Returns false and shows the tip when the named element is missing, empty or different;
        // the comparison is case-sensitive through equals.
        boolean ifCheck = true;
        String configValue = UnicomSmsPayUtil.readConfigValue(context, name);
        PayLog.i("TelecomSMSPayUtil", name + " : " + configValue);
        if (TextUtils.isEmpty(configValue) || !value.equals(configValue)) {
            showTip(context, reason, needToast);
            ifCheck = false;
        }
        return ifCheck;
    }

    private static boolean isLengthInvalid(String param, int length) {
        // True for null or empty values as well as for over-long ones.
        return TextUtils.isEmpty(param) || param.length() > length;
    }

    public static boolean handleSmsPay(Context context, Intent intent, boolean needToast) {
        boolean isHandle = false;
        // The SIM, asset file, missing extras and amount parse checks fail silently; every other
        // check shows a tip before returning false.
        if (!isTelecomSim(context)) {
            return false;
        }

        if (!UnicomSmsPayUtil.isFileExistInAssets(context,"china_telecom.xml")) {
            return false;
        }

        // The stored operator flags must match the CTCC_LT channel type, or the payment is refused
        // with a tip.
        int flags = PayStorage.getOperatorFlags(context);
        PayLog.i("TelecomSMSPayUtil", "code  " + flags);
        if (!PayChannel.Type.CTCC_LT.matches(flags)) {
            showTip(context, "电信话费支付暂不可用", needToast);
            return false;
        }

        String productId = intent.getStringExtra("productId");
        String orderNo = intent.getStringExtra("cpDefine");
        String amount = intent.getStringExtra("amount");
        // cpDefine must be exactly 16 characters; a null extra is caught by isEmpty before
        // length() is called.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderNo) || orderNo.length() != 16) {
            return false;
        }

        OrderInfo orderInfo = PayManager.INSTANCE.getOrderInfo(context, productId, false);

        if (TextUtils.isEmpty(orderInfo.getPayCode())) {
            showTip(context, "暂不支持该额度计费", needToast);
            return false;
        }

        if (isLengthInvalid(orderNo, 32)) {
            showTip(context, "orderno 不正确", needToast);
            return false;
        }

        if (!PayIntentUtil.isFixedAmount(intent)) {
            //暂时仅支持定额sms支付
            showEnumTip(context, ErrorMessages.ErrorCode.sms_pay_sms_only_support_fixed_amount, needToast);
            return false;
        }

        // 离线参数中amount---单位是分 以元为单位 /100
        int payAmount = 0;
        try {
            // toWholeYuan throws for a null or non-numeric amount, which returns false without a
            // tip; "1200" cents gives 12.
            payAmount = UnicomSmsPayUtil.toWholeYuan(amount);
        } catch (Exception e) {
            return false;
        }

        // The order info amount must equal the yuan value as a string, such as "12"; an amount
        // with part of a yuan, like "650", becomes "-1" and is compared as such.
        if (!orderInfo.getAmount().equals(String.valueOf(payAmount))) {
            showTip(context, "支付金额和china_telecom.xml中的不一致", needToast);
            return false;
        }

        String packageName = context.getPackageName();
        // The package name is checked first, and the app key is read only when it matches. Only
        // both matching sets the result to true.
        if (checkConfigValue(context, "packagename", packageName, "china_unicom.xml中包名与应用包名不一致", needToast)) {
            String appkey = DisplayUtil.getAppKey(context);
            if (checkConfigValue(context, "appkey", appkey, "china_unicom.xml中appkey与配置文件中不一致", needToast)) {
                isHandle = true;
            }
        }

        return isHandle;
    }
}
