/*
 * Checks whether a payment request can be billed by carrier SMS for SIMs with operator code 46001
 * or 46006, using a china_unicom.xml file in the app assets. readConfigValue pulls one element's
 * text out of that file, and checkConfigValue compares it with a live value. handleSmsPay chains
 * the SIM, asset, operator flag, order, amount and config checks and returns true only when every
 * one passes. toWholeYuan, readConfigValue and isFileExistInAssets are also called by
 * TelecomSmsPayUtil.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <pre>
 * 描述：联通签约支付
 * </pre>
 *
 */
public class UnicomSmsPayUtil {

    /**
     * Opens the asset on each call and stops at the first start tag named name, returning the text
     * of the event after it: <appkey>abc</appkey> yields "abc". Returns an empty string when the
     * asset or the tag is absent. When parsing fails it returns whatever was read so far, since
     * both exceptions are only printed.
     */
    public static String readConfigValue(Context context, String name) {
        String foundName = "";
        String value = "";
        try (InputStream is = context.getAssets().open("china_unicom.xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Only the first matching tag counts: setting foundName here makes the
                        // check after the switch end the loop.
                        if (xpp.getName().equals(name)) {
                            foundName = name;
                            eventType = xpp.next();
                            // The parser is advanced once, so value is the content that directly
                            // follows the start tag.
                            value = xpp.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                if (foundName.equals(name))
                    break;
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static void showEnumTip(Context context, ErrorMessages.ErrorCode code, boolean needToast) {
        if (needToast) {
            ToastUtil.show(context, ErrorMessages.getMessage(code));
        }
        PayLog.i("UnicomSMSPayUtil", ErrorMessages.getMessage(code));
    }

    private static void showTip(Context context, String reason, boolean needToast) {
        if (needToast) {
            ToastUtil.show(context, reason);
        }
        PayLog.i("UnicomSMSPayUtil", reason);
    }

    /***
     * 判断是否为联通的卡
     */
    public static boolean isUnicomSim(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        PayLog.i("UnicomSMSPayUtil", "simState=" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) {//设备的卡状态是否正常
            return false;
        }
        // The exact operator code is tried first and the subscriber id prefix only as a fallback,
        // so an empty operator with a subscriber id starting 46001 still returns true.
        String operator = telephonyManager.getSimOperator();
        PayLog.i("UnicomSMSPayUtil", "operator=" + operator);
        if (!TextUtils.isEmpty(operator) && (operator.equals("46001") || operator.equals("46006"))) {
            return true;
        }
        String subscribeId = telephonyManager.getSubscriberId();
        PayLog.i("UnicomSMSPayUtil", "subscribeId=" + subscribeId);
        if (!TextUtils.isEmpty(subscribeId)) {
            if (subscribeId.startsWith("46001") || subscribeId.startsWith("46006")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false with the tip when the named element is missing, empty or not equal to value.
     */
    private static boolean checkConfigValue(Context context, String name, String value, String reason, boolean needToast) {
        boolean ifCheck = true;
        String configValue = UnicomSmsPayUtil.readConfigValue(context, name);
        PayLog.i("UnicomSMSPayUtil", name + " : " + configValue);
        if (TextUtils.isEmpty(configValue) || !value.equals(configValue)) {
            showTip(context, reason, needToast);
            ifCheck = false;
        }
        return ifCheck;
    }

    /**
     * The amount in cents as whole yuan, or -1 when it has a part of a yuan ("650"), so that only
     * whole yuan match a product. Throws NumberFormatException for a null or non-numeric amount.
     */
    static int toWholeYuan(String cents) {
        // Negative whole amounts also pass: "-300" gives -3, because -300 % 100 is 0.
        int value = Integer.parseInt(cents);
        return value % 100 == 0 ? value / 100 : -1;
    }

    private static boolean isLengthInvalid(String param, int length) {
        return TextUtils.isEmpty(param) || param.length() > length;
    }

    /**
     * <p>描述：联通签约短信支付</p>
     */
    public static boolean handleSmsPay(Context context, Intent intent, boolean needToast) {
        boolean isHandle = false;
        // Null context or intent returns false before any lookup.
        if (context == null || intent == null || !isUnicomSim(context)) {
            return false;
        }

        if (!isFileExistInAssets(context, "china_unicom.xml")) {
            return false;
        }

        int flags = PayStorage.getOperatorFlags(context);
        // The stored operator flags must match the CUCC_YBK channel type, or the payment is
        // refused with a tip.
        if (!PayChannel.Type.CUCC_YBK.matches(flags)) {
            showTip(context, "联通话费支付暂不可用", needToast);
            return false;
        }

        String productId = intent.getStringExtra("productId");
        String orderNo = intent.getStringExtra("cpDefine");
        String amount = intent.getStringExtra("amount");
        // cpDefine must be exactly 16 characters; null extras are caught by isEmpty first.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderNo) || orderNo.length() != 16) {
            return false;
        }

        OrderInfo orderInfo = PayManager.INSTANCE.getOrderInfo(context, productId, true);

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
            // A null or non-numeric amount throws inside toWholeYuan and ends silently with false.
            payAmount = toWholeYuan(amount);
        } catch (Exception e) {
            return false;
        }
        // "600" becomes 6 and must equal an order amount of "6"; "650" becomes -1 and is compared
        // as "-1".
        if (!orderInfo.getAmount().equals(String.valueOf(payAmount))) {
            showTip(context, "支付金额和china_unicom.xml中的不一致", needToast);
            return false;
        }

        String packageName = context.getPackageName();
        // The app key is read and checked only after the package name matches, and only both
        // matching make the result true.
        if (checkConfigValue(context, "packagename", packageName, "china_unicom.xml中包名与应用包名不一致", needToast)) {
            String appkey = DisplayUtil.getAppKey(context);
            if (checkConfigValue(context, "appkey", appkey, "china_unicom.xml中appkey与配置文件中不一致", needToast)) {
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * Lists only the top level of the assets folder, so a file in a subfolder is not found; an
     * IOException yields false.
     */
    public static boolean isFileExistInAssets(
            Context context, String filename) {
        boolean ifExist = false;
        try {
            List<String> nameList = Arrays.asList(context.getAssets().list(""));
            ifExist = nameList.contains(filename);
            PayLog.i("UnicomSMSPayUtil", filename + " is exist : " + ifExist);
        } catch (IOException e) {
            PayLog.i("UnicomSMSPayUtil", "isFileExistInAssets exception");
        }
        return ifExist;
    }

}
