/*
 * Runs an offline pay session inside a host activity. It refreshes the cached operator config in
 * the background, then tries the Unicom, CMCC and Telecom SMS checks in that order. On the first
 * that accepts, it installs a PayActivityControl on the host by reflection, so the SMS dialog runs
 * there. When no SMS channel accepts, or when the dialog asks to switch, ensureLoginAndPay makes
 * sure LoginInfo is complete, logging in first if needed, and launchPayActivity then re-sends the
 * intent. run must come first, since it sets the intent, activity and callback id that every other
 * member reads.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleTasks;
import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonResultUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.offline.MobileSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.offline.SmsPayController;
import com.qihoo.gamecenter.sdk.pay.offline.TelecomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.offline.UnicomSmsPayUtil;
import com.qihoo.gamecenter.sdk.pay.config2.OperatorConfigTask;
import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.util.PayEnvironment;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import com.qihoopp.qcoinpay.QcoinUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineGoPayTask implements ModuleTasks.ActivityTask  {

	/**
	 * The incoming intent is changed in place with extras and later re-sent as the launch intent,
	 * so extras added for login carry over.
	 */
	private Intent intent = null;
	private Activity activity = null;
	/**
	 * Registry key for the game's result callback; it is 0 when the intent carries no callback_id.
	 */
	private long callbackId;
	private String payType = "";
	/**
	 * Set while a login started here is in flight, so a second call to ensureLoginAndPay (from run
	 * or from the dialog's switch action) starts no other login. The login callback resets it.
	 */
	private boolean loginPending = false;

	@Override
	public void run(ActivityHost caller, Intent intent) {
		this.intent = intent;
		activity = (Activity)caller;
		callbackId = intent.getLongExtra("callback_id", 0);
		
		// The config refresh starts before the airplane-mode check, so it still runs, when a
		// network is up, even if this payment is refused.
		cacheOfflineInfo();
		
		if(DisplayUtil.isAirplaneModeOn(activity)){
			ToastUtil.show(activity, "飞行模式下，无法进行支付");
			activity.finish();
			return;
		}
		Map<String, String> stat = new HashMap<String, String>();
		// The SMS checks short-circuit in order: Unicom, then CMCC, then Telecom. payType and the
		// dialog-shown stat record whichever accepted first.
		if (UnicomSmsPayUtil.handleSmsPay(activity, intent, DebugFlags.DEBUG)) {
			payType = "UNICOM_SMS";
			stat.put("paytype", payType);
			QHStatDo.event("360PaySdk_Offline_pay_dialog_show", stat);
		} else if (MobileSmsPayUtil.checkMobilePay(activity, intent, DebugFlags.DEBUG)) {
			payType = "CMCC_MM_SMS";
			stat.put("paytype", payType);
			QHStatDo.event("360PaySdk_Offline_pay_dialog_show", stat);
		}else if(TelecomSmsPayUtil.handleSmsPay(activity, intent, DebugFlags.DEBUG)){
			payType = "CTCC_SMS";
			stat.put("paytype", payType);
			QHStatDo.event("360PaySdk_Offline_pay_dialog_show", stat);
		} else{
			// No SMS channel accepted, so the flow goes online and returns without installing a
			// control.
			ensureLoginAndPay(activity);
			return;
		}

		PayLog.debug("OfflineGoPayTask", "payType=" + payType);

		// hand the SMS pay UI over to the host activity
		Class<?> clazz = activity.getClass();
		try {
			// getDeclaredMethod looks only at the runtime class's own methods, not inherited ones.
			// Any reflection failure is printed, and run ends without a control installed.
			Method method = clazz.getDeclaredMethod("setActivityControl", ActivityHost.class);
			method.invoke(activity, new PayActivityControl(caller, payType));
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces stored operator config only on a successful result: storage is cleared, then the
	 * version and every entry are written, then committed once; the pay orders it handed over are
	 * cleared.
	 */
	private void cacheOfflineInfo() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
			new OperatorConfigTask(activityRef.get(), new TaskCallbacks.Callback() {
				@Override
				public void onFinished(int tag, String msg, Object data) {
					if(tag == 0 && data != null){
						OperatorConfigTask.ConfigResult result = (OperatorConfigTask.ConfigResult)data;
						if(result.isSuccess()){
							PayStorage.clear(activityRef.get());
							PayStorage.saveVersion(activityRef.get(), result.getVersion());
							Iterator<Map.Entry<String, String>> it = result.getConfigs().entrySet().iterator();
							while(it.hasNext()){
								Map.Entry<String, String> entry = it.next(); 
								PayStorage.put(activityRef.get(), entry.getKey(), entry.getValue());
							}
							PayStorage.commit(activityRef.get());
							PayStorage.clearPayOrders(activityRef.get(), result.getOrders());
						}						
					}
				}
			}).execute();
		}
	}

	/**
	 * Without a network it shows a toast and finishes the host. With qid, user id and access token
	 * all non-empty it launches at once. Otherwise it starts a login, unless one is pending, and
	 * decides in the login callback.
	 */
	private void ensureLoginAndPay(Context context) {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastUtil.show(activity, "请检查您的网络是否可用");
			activity.finish();
			return;
		}

		String accessToken = LoginInfo.getAccessToken();
		String qid = LoginInfo.getQid();
		String loginUserId = LoginInfo.getUserId();

		if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(loginUserId) && !TextUtils.isEmpty(accessToken)) {
			launchPayActivity();
		} else {
			boolean isLandscape = intent.getBooleanExtra("screen_orientation", false);
			if (!loginPending) {
				loginPending = true;
				// The login request reuses the pay intent, so launchPayActivity later overwrites
				// function_code 257 with 1025.
				intent.putExtra("function_code", 257);
				intent.putExtra("screen_orientation", isLandscape);
				intent.putExtra("is_in_sdk_call", true);
				LoginDispatcher.startLogin(context, intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						// Empty data, or JSON lacking error_code or error_msg (a JSONException),
						// only clears loginPending, and the host stays open.
						if (!TextUtils.isEmpty(data)) {
							PayLog.debug("OfflineGoPayTask", "mLoginCallback, data is " + data);
							JSONObject joLogin;
							try {
								joLogin = new JSONObject(data);
								int errno = joLogin.getInt("error_code");
								String errmsg = joLogin.getString("error_msg");
								// Login reported success, but the pay still needs all three
								// LoginInfo values. If any is empty, the host is finished without
								// a callback.
								if (errno == 0) {
									if (!TextUtils.isEmpty(LoginInfo.getQid())
											&& !TextUtils.isEmpty(LoginInfo.getAccessToken())
											&& !TextUtils.isEmpty(LoginInfo.getUserId())) {
										launchPayActivity();
									} else {
										activity.finish();
									}
								} else {
									// A login error reports code 1 to the callback registered
									// under callbackId, if one is found, then finishes the host.
									JSONObject joResult = JsonResultUtil.toJson(1, "支付失败", null);
									IDispatcherCallback cb = CallbackRegistry.get(callbackId);
									if (cb != null) {
										cb.onFinished(joResult.toString());
									}
									activity.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						loginPending = false;
					}
				});
			}
		}
	}

	/**
	 * Adds the current token and qid to the same intent, puts callbackId back, starts it and
	 * finishes this host, so the pay activity takes its place.
	 */
	private void launchPayActivity() {
		intent.putExtra("access_token", LoginInfo.getAccessToken());
		intent.putExtra("qihoo_user_id", LoginInfo.getQid());
		intent.putExtra("function_code", 1025);
		intent.putExtra("callback_id", callbackId);
		activity.startActivity(intent);
		activity.finish();
	}

	private class PayActivityControl extends BaseActivityControl{

		private String payType;
		private SmsPayController payController;
		
		public PayActivityControl(ActivityHost host, String payType) {
			super(host);
			this.payType = payType;
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			PayEnvironment.init();
			QcoinUtil.setResFullPath("360sdk_res/res_9016_7.dat");
			// Here a missing screen_orientation extra counts as landscape. The flag picks both the
			// orientation stat and the dialog style.
			boolean isLandscape = intent.getBooleanExtra("screen_orientation", true);
			if (isLandscape) {
				QHStatDo.event("360PaySdk_Offline_landscape", null);
			} else {
				QHStatDo.event("360PaySdk_Offline_portrait", null);
			}
			StatUtil.recordAmount(activity, Long.valueOf(DisplayUtil.toLong(intent.getStringExtra("amount"))));
			intent.putExtra("login_bg_transparent", false);
			// The controller is built only once per control, so a repeated onCreateControl reuses
			// it and only shows its content again.
			if (payController == null) {
				payController = new SmsPayController(activity, intent, payType);
				payController.setDialogStyle(isLandscape ? 0xff02 : 0xff01);
				payController.setListener(new PayListener() {
					@Override
					public void onAction(int action, View v, Object... args) {
						// switch to the online pay flow
						if (action == 65286) {
							ensureLoginAndPay(activity);
						}
					}
				});
			}
			payController.showContent();
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}
		
		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
		
		@Override
		public void onResumeControl() {
			super.onResumeControl();
			// The content's release() holds nothing, so the SMS content stays shown on resume.
			if(payController != null) payController.dismissContent();
		}
	}
}
