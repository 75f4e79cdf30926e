package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonResultUtil;

public class PayIntentUtil {

    /**
     * A pay of fixed amount gives its amount (in fen) above 0.
     */
    public static boolean isFixedAmount(Intent intent) {
        // "600" is 6.00 yuan and counts as fixed; "0" does not.
        return DisplayUtil.toLong(intent.getStringExtra("amount")) > 0;
    }

    /**
     * Opens the feedback page for this pay; code 2 marks a pay that the player reports as taken.
     */
    public static void openFeedback(Activity activity, Intent intent, String code) {
        // Uri.Builder encodes each query value, so product ids need no escaping here.
        Uri uri = Uri.parse("https://pay.example/page/feedback.html").buildUpon()
                .appendQueryParameter("app_key", DisplayUtil.getAppKey(activity))
                .appendQueryParameter("product_id", intent.getStringExtra("productId"))
                .appendQueryParameter("code", code).build();
        // Needs an app that handles the link, else startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The game's answer for a pay result code: 0 paid, -1 cancelled, -2 in progress, else failed.
     */
    public static String buildResult(int resultCode) {
        // Any code other than 0, -1 or -2 gets the failure text; the code itself passes through
        // unchanged.
        String message = resultCode == 0 ? "支付成功" : resultCode == -1 ? "支付取消" : resultCode == -2 ? "支付进行中" : "支付失败";
        return JsonResultUtil.toJsonString(resultCode, message, null);
    }
}
