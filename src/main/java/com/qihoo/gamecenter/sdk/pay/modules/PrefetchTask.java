/*
 * Prefetches pay settings: it resets CreditConfig, then fetches remote config asynchronously and
 * hands the returned string to PayConfig.applyConfig.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ModuleTasks;
import com.qihoo.gamecenter.sdk.pay.settings.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.settings.PayConfig;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.remote.ConfigFetcher;

public class PrefetchTask implements ModuleTasks.BackgroundTask {

	@Override
	public void execute(Context context, Intent intent,
			IDispatcherCallback callback) {
		PayLog.debug("Prefetch", "begin prefetch task... ");
		// The reset comes before the fetch, so the reset credit config stays in effect until the
		// fetch returns.
		CreditConfig.reset();
		new ConfigFetcher().fetch(context, null, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				// The fetched string is passed on as is; parsing it is left to applyConfig.
				PayConfig.applyConfig(data);
			}		
		});
	}

}
