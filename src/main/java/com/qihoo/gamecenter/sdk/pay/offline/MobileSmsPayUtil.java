/*
 * Checks whether operator-billed SMS payment can be used for an order. The SIM must be ready and
 * match a fixed set of operator codes, an mmpay.xml asset must exist and the stored operator flags
 * must allow the channel. The order id, amount, package name and app key must also agree with the
 * product's OrderInfo and with config values read through UnicomSmsPayUtil. checkMobilePay runs
 * these checks in order and returns false at the first failure. Only some failures produce a
 * message, which is always logged and toasted when show is true.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PayChannel;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.OrderInfo;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class MobileSmsPayUtil {

	private static void showErrorCode(Context context,ErrorCode errorCode, boolean show){
		if(show){
            ToastUtil.show(context, ErrorMessages.getMessage(errorCode));
		}
		PayLog.debug("MobileSMSPayUtil", ErrorMessages.getMessage(errorCode));
	}
	
	private static void showMessage(Context context,String message, boolean show){
		if(show){
            ToastUtil.show(context, message);
		}
		PayLog.debug("MobileSMSPayUtil", message);
	}
	
    /**
     * Requires SIM_STATE_READY, then accepts the SIM if its operator code equals one of four fixed
     * codes; otherwise it checks whether the subscriber id starts with one of the same codes. For
     * example, an empty operator with subscriberId "460071234567890" returns true through the
     * second check.
     */
    public static boolean isMobileSim(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyMgr.getSimState();
        PayLog.debug("MobileSMSPayUtil", "simState=" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) {
            return false;
        }
        String operator = telephonyMgr.getSimOperator();
        PayLog.debug("MobileSMSPayUtil", "operator=" + operator);
        if (!TextUtils.isEmpty(operator)) {
            if (operator.equals("46000") || operator.equals("46002")) {
                return true;
            }
            if (operator.equals("46007") || operator.equals("46020")) {
                return true;
            }
        }
        // Fallback used when the operator code is empty or matches none of the four.
        String subscriberId = telephonyMgr.getSubscriberId();
        PayLog.debug("MobileSMSPayUtil", "subscribeId=" + subscriberId);
        if (!TextUtils.isEmpty(subscriberId)) {
            if ((subscriberId.startsWith("46000")) || (subscriberId.startsWith("46002"))) {
                return true;
            }
            if ((subscriberId.startsWith("46007")) || (subscriberId.startsWith("46020"))) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean checkMobilePay(Context context, Intent intent, boolean show) {
        if (!isMobileSim(context)) {
            return false;
        }

        // A missing mmpay.xml asset fails without any message.
        if (!UnicomSmsPayUtil.isFileExistInAssets(context, "mmpay.xml")) {
            return false;
        }
        int flags = PayStorage.getOperatorFlags(context);
        PayLog.debug("MobileSMSPayUtil", "code :" + flags);

        // The flags come from PayStorage; the channel is usable only when the CMCC_YBK type
        // matches them.
        if (!PayChannel.Type.CMCC_YBK.matches(flags)) {
        	showMessage(context,"移动话费支付暂不可用",show);
            return false;
        }
    	
        String productId = intent.getStringExtra("productId");
        String orderno = intent.getStringExtra("cpDefine");
        String amountStr = intent.getStringExtra("amount");
      // orderno comes from the cpDefine extra and must be exactly 16 characters; a missing product
      // or order id fails silently.
      if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderno)
         || (orderno.length() != 16)) {
            return false;
      }

         OrderInfo orderInfo = PayManager.INSTANCE.getOrderInfo(context, productId, true);
         // A product with no pay code cannot be billed through this channel.
         if (TextUtils.isEmpty(orderInfo.getPayCode())) {
            	showMessage(context,"暂不支持该额度计费",show);
                return false;
         }

         if (isInvalidLength(orderno, 32)) {
            	showMessage(context,"orderno 不正确",show);
                return false;
         }
         
         //该类仅支持固定金额
         if(!PayIntentUtil.isFixedAmount(intent)){
        	showErrorCode(context,ErrorCode.sms_pay_sms_only_support_fixed_amount, show);
             return false;
         }

         int amount = 0;
         try {
            // A non-numeric or null amount fails silently.
            amount = UnicomSmsPayUtil.toWholeYuan(amountStr);
         } catch (Exception e) {
    	        return false;
         }
        
         // The whole-yuan amount is compared as a string with the OrderInfo amount, so 5 matches
         // "5" but not "5.00".
         if (!orderInfo.getAmount().equals(String.valueOf(amount))) {
                showMessage(context,"支付金额和china_unicom.xml中的不一致",show);
                return false;
         }
         // Both config checks need a non-empty value that equals the expected one exactly.
         if (!checkConfigValue(context, "packagename", context.getPackageName(),
             "china_unicom.xml中包名与应用包名不一致",show)) {
                return false;
          }
         if (!checkConfigValue(context, "appkey", DisplayUtil.getAppKey(context), 
        		 "china_unicom.xml中appkey与配置文件中不一致",show)) {
                return false;
          }
         return true;
    }

    /**
     * A missing or empty config value counts as a mismatch; value must not be null, because equals
     * is called on it.
     */
    private static boolean checkConfigValue(Context context, String key, String value, String info, boolean show) {
        String configValue = UnicomSmsPayUtil.readConfigValue(context, key);
        PayLog.debug("MobileSMSPayUtil", key + " : " + configValue);
        if (TextUtils.isEmpty(configValue) || (!value.equals(configValue))) {
        	showMessage(context,info,show);
            return false;
        }
        return true;
	}
	
    /**
     * Fails only on an empty string or one longer than expectedLength, so shorter non-empty
     * strings pass.
     */
    private static boolean isInvalidLength(String str, int expectedLength) {
        if(TextUtils.isEmpty(str) || (str.length() > expectedLength)){
            return true;
        }

        return false;
    }
}
