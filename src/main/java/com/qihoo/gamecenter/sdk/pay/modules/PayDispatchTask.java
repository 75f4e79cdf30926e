/*
 * Runs a CMCC SMS payment without a screen and reports through the dispatcher callback. handlePay
 * builds CmccSmsParams from the intent's extras, checks that SMS pay is available, places an order
 * through SmsOrderTask, and sends the SMS only after a successful order. Each outcome goes through
 * notifyResult as a JSON string: -2 when the SMS was sent, 1 on any failure.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleTasks;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.JsonResultUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.config.SmsOrderTask;
import com.qihoo.gamecenter.sdk.pay.offline.CmccSmsParams;
import com.qihoo.gamecenter.sdk.pay.offline.CmccSmsPayUtil;

public class PayDispatchTask implements ModuleTasks.BackgroundTask {
	
	/**
	 * A null callback is skipped, so callers need not check for it; the JSON's data part is always
	 * null.
	 */
	private void notifyResult(IDispatcherCallback callback, int errorCode, String message) {
		if (callback != null) {
			callback.onFinished(JsonResultUtil.toJsonString(errorCode, message, null));
		}
	}
	
	private void handlePay(final Context context, Intent intent, final IDispatcherCallback callback) {
		final CmccSmsParams params = new CmccSmsParams(intent.getExtras());
		if (CmccSmsPayUtil.checkSmsPayAvailable(context, intent, params, true)) {
			SmsOrderTask task = new SmsOrderTask(context, new TaskCallbacks.Callback() {
				@Override
				public void onFinished(int tag, String msg, Object data) {
					// A non-zero tag is treated as a network failure: it shows a bottom toast and
					// passes the task's own msg on with code 1.
					if (tag != 0) {
						ToastUtil.showWithGravity(context, ErrorMessages.getMessage(ErrorCode.network_not_connected), 0, Gravity.BOTTOM);
						notifyResult(callback, 1, msg);
					} else if (data != null && ((SmsOrderTask.Result) data).isSuccess()) {
						SmsOrderTask.Result result = (SmsOrderTask.Result) data;
						// The order's extra info is attached to params before sendSms, so the SMS
						// goes out only after a successful order has supplied it.
						params.setExtraInfo(result.getExtraInfo());
						if (params.sendSms()) {
							// -2 marks the pay as proceeding, not finished; a failed send gives 1.
							notifyResult(callback, -2, ErrorMessages.getMessage(ErrorCode.pay_proceeding));
						} else {
							notifyResult(callback, 1, ErrorMessages.getMessage(ErrorCode.pay_fail));
						}
					} else {
						notifyResult(callback, 1, ErrorMessages.getMessage(ErrorCode.pay_fail));
					}
				}
			}, intent);
			// The order request is built from the same params object that the callback later
			// completes and sends.
			task.execute(params.buildPayInfo());
		} else {
			notifyResult(callback, 1, ErrorMessages.getMessage(ErrorCode.pay_fail));
		}
	}
	
	@Override
	public void execute(Context context, Intent intent, IDispatcherCallback callback) {
		handlePay(context, intent, callback);
	}

}
