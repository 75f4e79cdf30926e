/*
 * Reads carrier products from asset XML configs and pays by SMS. readConfig walks a config once,
 * picking up the pay number and game name and filling in the matching product. pay chooses a
 * config by pay type, takes the product from one config and the number from another, and registers
 * a one-shot receiver for the SMS sent status. It then sends the pay code and records the order in
 * PayStorage. The callback always gets onStart first. An unknown pay type then gets ORDER_FAILURE
 * at once; otherwise SUCCESS or ORDER_FAILURE arrives later from the receiver.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Xml;

import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Carrier SMS pay: the products of the carrier configs in assets, and the pay itself.
 */
public enum PayManager {
    /**
     * The enum's only constant is the one instance.
     */
    INSTANCE;

    /**
     * pay itself reports only SUCCESS and ORDER_FAILURE.
     */
    public enum PayResult {
        SUCCESS, ONGOING, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID, NO_MOBILE_PAY_PWD,
        MOBILE_PAY_PWD_ERROR, MOBILE_PAY_PWD_ERROR_LOCK, VERIFY_MOBILE_PAY_PWD_SUCCESS
    }

    public interface PayCallback {
        void onStart();

        void onResult(PayResult result, String orderId, String desc);
    }

    /**
     * The product of china_unicom.xml (which the unicom and MM pays share) or of china_telecom.xml.
     */
    public OrderInfo getOrderInfo(Context context, String productId, boolean isMM) {
        // isMM true reads china_unicom.xml, which the unicom and MM pays share; false reads
        // china_telecom.xml.
        return readConfig(context, isMM ? "china_unicom.xml" : "china_telecom.xml", productId);
    }

    /**
     * Sends the product's pay code by SMS to the number of the pay type's carrier config, and
     * reports SUCCESS only when Android reports the SMS sent. Each order sent is added to the pay
     * orders. A null orderId takes the game's order number (cpDefine).
     */
    public void pay(final Activity activity, Intent intent, PayRequest request, String orderId, final PayCallback callback) {
        final String id = orderId != null ? orderId : intent.getStringExtra("cpDefine");
        String payType = request.getPayType();
        // Example: "CMCC_MM_SMS" takes its number from mmpay.xml, but its product from
        // china_unicom.xml, because any type except CTCC_SMS counts as MM below.
        String config = "UNICOM_SMS".equals(payType) ? "china_unicom.xml" : "CMCC_MM_SMS".equals(payType)
                ? "mmpay.xml" : "CTCC_SMS".equals(payType) ? "china_telecom.xml" : null;
        // Called before the type check, so even an unsupported type gets onStart and then its
        // result.
        callback.onStart();
        if (config == null) {
            callback.onResult(PayResult.ORDER_FAILURE, id, "暂不支持该支付方式");
            return;
        }
        String productId = intent.getStringExtra("productId");
        OrderInfo order = getOrderInfo(activity, productId, !"CTCC_SMS".equals(payType));
        // For UNICOM_SMS and CTCC_SMS this reads the same file a second time. For MM the number
        // comes from a different file than the product.
        String number = readConfig(activity, config, productId).getNumber();

        // The order id in the action lets each pay's receiver hear only its own SMS. Example:
        // package com.game with id 42 gives "com.game.SMS_SENT.42".
        String action = activity.getPackageName() + ".SMS_SENT." + id;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Unregistering first makes the receiver run once per pay.
                activity.unregisterReceiver(this);
                // SmsManager puts RESULT_OK on the sent intent only when the message left the
                // phone.
                if (getResultCode() == Activity.RESULT_OK) {
                    callback.onResult(PayResult.SUCCESS, id, null);
                } else {
                    callback.onResult(PayResult.ORDER_FAILURE, id, "短信发送失败，请重试");
                }
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33 on; it keeps other apps from sending this
        // action to the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, new IntentFilter(action));
        }
        // setPackage keeps the broadcast inside this app. Because each order id gives a different
        // action, orders do not share one PendingIntent despite request code 0.
        PendingIntent sent = PendingIntent.getBroadcast(activity, 0,
                new Intent(action).setPackage(activity.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        PayLog.debug("PayManager", "send ", order.getPayCode(), " to ", number);
        // No delivery intent is given, so only the sent status is reported.
        SmsManager.getDefault().sendTextMessage(number, null, order.getPayCode(), sent, null);
        // The order is recorded right after sending, before its sent status is known.
        try {
            JSONObject payOrder = new JSONObject().put("order_id", id).put("product_id", productId)
                    .put("pay_type", payType).put("amount", order.getAmount()).put("time", System.currentTimeMillis());
            PayStorage.addPayOrder(activity, payOrder.toString());
        } catch (JSONException e) {
            // A JSON error is only logged; the SMS has already gone.
            PayLog.e("PayManager", e.toString());
        }
    }

    /**
     * Reads a carrier config: its number, its game name, and the product with the given id.
     */
    private OrderInfo readConfig(Context context, String file, String productId) {
        OrderInfo info = new OrderInfo();
        String gameName = "";
        try (InputStream is = context.getAssets().open(file)) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(is, "UTF-8");
            // gameName is copied into the product only when the gamename tag comes before that
            // product in the file. A later product with the same id overwrites an earlier one.
            for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("number".equals(xpp.getName())) {
                    info.number = xpp.nextText();
                } else if ("gamename".equals(xpp.getName())) {
                    gameName = xpp.nextText();
                } else if ("product".equals(xpp.getName()) && xpp.getAttributeValue(null, "id").equals(productId)) {
                    info.productName = xpp.getAttributeValue(null, "name");
                    info.amount = xpp.getAttributeValue(null, "amount");
                    info.payCode = xpp.getAttributeValue(null, "paycode");
                    info.gameName = gameName;
                }
            }
        } catch (Exception e) {
            // A missing file or bad XML is only logged, so callers get the empty or partial values
            // instead of an exception.
            PayLog.e("PayManager", file, ": ", e);
        }
        return info;
    }
}
