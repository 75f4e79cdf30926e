/*
 * Decides whether SMS payment can be offered by running a fixed sequence of checks and stopping at
 * the first that fails. The checks cover basic parameter lengths, a fixed amount in the intent,
 * the server SMS switch in PayConfig, airplane mode and the SIM operator. Each failure is logged
 * and, when show is true, also toasted.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class CmccSmsPayUtil {
	
	/**
	 * Logging happens regardless of show; show only controls the toast.
	 */
	private static void showErrorCode(Context context,ErrorCode errorCode, boolean show){
		if(show){
		    ToastUtil.show(context, ErrorMessages.getMessage(errorCode));
		}
		PayLog.debug("CmccSmsPayUtil", ErrorMessages.getMessage(errorCode));
	}

    public static boolean checkSmsPayAvailable(Context context, Intent intent, CmccSmsParams params, boolean show) {
    	
    	// Null arguments return false without any message or log.
    	if(context == null || intent == null || params == null){
    		return false;
    	}
    	
    	if(!params.isBasicValid()){//必须得设置6，12，12，不设置sdk 直接返回false
    		showErrorCode(context,ErrorCode.sms_pay_sms_please_set_params, show);
    		return false;
    	}
    	
    	//该类仅支持固定金额
        if(!PayIntentUtil.isFixedAmount(intent)){
        	showErrorCode(context,ErrorCode.sms_pay_sms_only_support_fixed_amount, show);
            return false;
        }
        
        // This stays false until PayConfig.applyConfig receives can_use_sms equal to 1.
        if(!PayConfig.isSmsPayEnable()){
        	showErrorCode(context,ErrorCode.sms_pay_sms_please_add_white, show);
            return false;
        }
    	
        if(DisplayUtil.isAirplaneModeOn(context)){
        	showErrorCode(context,ErrorCode.sms_pay_sms_not_work_on_air_mode, show);
            return false;
        }
        
        // The SIM test is MobileSmsPayUtil.isMobileSim, which also requires a ready SIM.
        if(!MobileSmsPayUtil.isMobileSim(context)){
        	showErrorCode(context,ErrorCode.sms_pay_sms_only_support_cmcc, show);
            return false;
        }
	    	
        return true;
    }
}
