/*
 * Builds the body of the carrier SMS billing float as one vertical LinearLayout: a fixed amount
 * panel, game and item lines, a carrier panel, a pay button and a tappable service number.
 * buildContentView loads the order for the "productId" extra and keeps it in the order field.
 * getOrderAmount and getPayAmount read that field, so they return "0" until buildContentView has
 * run. payType picks the carrier text, the service number and whether the button starts disabled.
 * User actions reach the inherited listener as ids: 65291 carries the pay type from the button,
 * 65286 is raised by the carrier panel, and amount panel actions pass through unchanged.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.OrderInfo;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.config2.PayStorage;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信话费支付浮层的内容页面。
 */
public class SmsPayContent extends PayComponent {

    private TextView gameNameView;
    private TextView itemView;
    private Button payButton;
    private PayFloatFixAmount amountView;
    private PayPopupCreditInfo creditInfo;

    private TextView serviceView;
    /**
     * Filled in buildContentView and read again by the dial click listener, so the number dialed
     * is the one shown on screen.
     */
    private String servicePhone;

    /**
     * The branches below handle "CMCC_MM_SMS", "UNICOM_SMS", "CTCC_SMS" and "select_channel"; any
     * other value gets empty carrier text and an empty service number.
     */
    private String payType;

    /**
     * Stores payType for buildContentView and getServicePhone, which both branch on it.
     */
    public SmsPayContent(Activity activity, Intent intent, Handler handler,String payType) {
        super(activity, intent);
        this.payType = payType;
    }

    /**
     * Makes the grey label used for the game and item lines: full width, 2dp of top padding and
     * bottomPadding dp below it (both callers pass 0), with 13.3 as the base size before
     * DisplayUtil scaling.
     */
    private TextView createTextView(Context context, String text, int bottomPadding) {
        TextView textView = new TextView(context);
        textView.setPadding(0, DisplayUtil.dip2px(context, 2), 0, DisplayUtil.dip2px(context, bottomPadding));
        textView.setLayoutParams(createLayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                ));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        textView.setTextColor(0xff666666);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 13.3f));
        return textView;
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Reads a carrier-specific preference key and uses a built-in number when the stored value is
     * empty. For "select_channel" or any unmatched type it returns "", so the service line then
     * reads "客服电话:" with no number after it.
     */
    private String getServicePhone() {
        String phone = "";
        if (payType.equals("CMCC_MM_SMS")) {
            phone = PayStorage.getPreference(activity, "YDYBK");
            if (TextUtils.isEmpty(phone)) {
                phone = "4001234567";
            }
        } else if (payType.equals("UNICOM_SMS")) {
            phone = PayStorage.getPreference(activity, "LTYBK");
            if (TextUtils.isEmpty(phone)) {
                phone = "4001234567";
            }
        } else if (payType.equals("CTCC_SMS")) {
            phone = PayStorage.getPreference(activity, "DXLT");
            if (TextUtils.isEmpty(phone)) {
                phone = "4007654321";
            }
        }
        return phone;
    }

    /**
     * Set by buildContentView; getOrderAmount returns "0" while this is still null.
     */
    private OrderInfo order = null;
    @Override
    protected View buildContentView(int dialogStyle) {
        // Every type except CTCC_SMS, including select_channel, asks PayManager for the MM variant
        // of the order. The pay button click applies the same rule when it repeats the lookup.
        boolean isMM = !payType.equals("CTCC_SMS");
        order = PayManager.INSTANCE.getOrderInfo(activity, intent.getStringExtra("productId"), isMM);
        // The amount is saved for stats only when it is present; StatUtil.savePayAmount receives
        // it parsed as a long.
        if(!TextUtils.isEmpty(order.getAmount())) {
        	StatUtil.savePayAmount(activity, Long.valueOf(order.getAmount()));
        }
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        final int margin = DisplayUtil.dip2px(activity, 10);
        LinearLayout.LayoutParams capParams;

        // 充值面板
        capParams = createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        capParams.bottomMargin = DisplayUtil.dip2px(activity, 5);
        amountView = new PayFloatFixAmount(activity);
        amountView.setLayoutParams(capParams);
        amountView.setDialogStyle(dialogStyle);
        // The amount string is multiplied by 100 before it reaches the panel, so "6" becomes 600;
        // an empty amount shows 0.
        if(TextUtils.isEmpty(order.getAmount())) {
            amountView.setAmount(0, true);
        }else {
            amountView.setAmount(Long.parseLong(order.getAmount()) * 100, true);
        }
        // Amount panel actions go straight to this component's listener, with the same id and
        // params.
        amountView.setPayListener(new PayListener() {
            @Override
            public void onAction(int id, View view, Object... params) {
                if (listener != null) {
                    listener.onAction(id, view, params);
                }
            }
        });
        amountView.refresh();
        parent.addView(amountView);

        // 游戏名称
        String itemText = "游戏名称：" + order.getGameName();
        gameNameView = createTextView(activity, itemText,0);
        parent.addView(gameNameView);

        // 商品名称
        itemText = "购买道具：" + order.getProductName() + " X 1";
        itemView = createTextView(activity, itemText,0);
        parent.addView(itemView);

        

        // 运营商信息面板
        capParams = createLayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(activity, 40)
        );
        capParams.topMargin = margin;
        capParams.bottomMargin = margin;
        // In select_channel mode an orange prompt replaces the carrier panel, so creditInfo stays
        // null in that mode.
        if (payType.equals("select_channel")) {
            TextView tipsLabel = new TextView(activity);
            tipsLabel.setText("请选择您的手机卡运营商");
            tipsLabel.setTextColor(0xffe47833);
            tipsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16.0f));
            parent.addView(tipsLabel);
        } else {
            // If payType matches none of the three carriers, resid stays 0 and text stays empty.
            int resid = 0;
            String text = "";
            if (payType.equals("UNICOM_SMS")) {
                resid = 1073741974;
                text = "中国联通手机话费支付";
            } else if (payType.equals("CMCC_MM_SMS")) {
                resid = 1073741880;
                text = "中国移动手机话费支付";
            } else if (payType.equals("CTCC_SMS")) {
                resid = 1073741887;
                text = "中国电信手机话费支付";
            }
            // The list holds only the current carrier entry; it is handed to the panel together
            // with the label "其他支付方式".
            Pair<Integer, String> defaultDrawableText = new Pair<Integer, String>(resid, text);
            ArrayList<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
            list.add(defaultDrawableText);

            creditInfo = new PayPopupCreditInfo(activity);
            creditInfo.setDialogStyle(dialogStyle);
            creditInfo.setTipsLabel("");
            creditInfo.setCurrentInfo(defaultDrawableText);
            creditInfo.setInfoList(list, "其他支付方式");
            creditInfo.setPayListener(new PayListener() {
                @Override
                public void onAction(int id, View view, Object... params) {
                    // Only id 65295 is handled. A missing or non-Integer first param leaves index
                    // at Integer.MAX_VALUE, which still passes the check. For example, params {1}
                    // or no params forward 65286, while params {0} or a negative index are
                    // ignored.
                    if (id == 65295) {
                        int index = Integer.MAX_VALUE;
                        if (params != null && params.length > 0 &&
                                params[0] instanceof Integer) {
                            index = (Integer)params[0];
                        }
                        if (index >= 1) {
                            if (listener != null) {
                                listener.onAction(65286, view);
                            }
                        }
                    }
                }
            });
            creditInfo.setLayoutParams(capParams);
            parent.addView(creditInfo);
        }
        // 支付按钮
        capParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 50));
        capParams.bottomMargin = margin / 2;
        payButton = new Button(activity);
        payButton.setText("立即支付");
        // Enabled text uses -1, which is every bit set and so opaque white; disabled text uses a
        // light grey.
        payButton.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled}
                },
                new int[]{
                        -1,
                        0xfff3f3f3
                }
        ));
        styleManager.setButtonBackground(payButton, -1073741720, -1073741718, -1073741719);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 16.0f));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Checks run in this order: airplane mode first, then a fresh order lookup. An
            	// order with no game name is treated as an unsupported amount, and the click stops
            	// there.
            	if(DisplayUtil.isAirplaneModeOn(activity)) {
            		ToastUtil.show(activity, "飞行模式下，无法进行支付");
            		return;
            	}
            	OrderInfo tmpOrder = PayManager.INSTANCE.getOrderInfo(activity, intent.getStringExtra("productId"), !payType.equals("CTCC_SMS"));
            	if (TextUtils.isEmpty(tmpOrder.getGameName())) {
                    ToastUtil.show(activity, "暂不支持该额度计费");
                    return;
                }
                // With no listener the click does nothing beyond the checks. Otherwise a stat
                // event and a log entry record the pay type, and then 65291 carries it as the
                // first param.
                if (listener != null) {
                    Map<String, String> statData = new HashMap<String, String>();
                    statData.put("paytype", payType);
                    QHStatDo.event("360PaySdk_Offline_pay_dialog_go_pay", statData);
                    PayLog.log("SMSPayFloatContent", "click gopaybtn_paytype:" + payType);
                    listener.onAction(65291, payButton, payType);
                }
            }
        });
        // In select_channel mode the button starts disabled.
        if (payType.equals("select_channel")) {
            payButton.setEnabled(false);
        }
        parent.addView(payButton, capParams);

        // 客服电话
        final LinearLayout.LayoutParams phoneParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        serviceView = new TextView(activity);
        servicePhone = getServicePhone();
        serviceView.setText("客服电话:" + servicePhone);
        serviceView.setLayoutParams(phoneParams);
        serviceView.setPadding(0, DisplayUtil.dip2px(activity, 2), 0, DisplayUtil.dip2px(activity, 2));
        serviceView.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        serviceView.setTextColor(0xff708090);
        serviceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(activity, 13.3f));
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        if (payType.equals("select_channel")) {
            serviceView.setVisibility(View.INVISIBLE);
        } else {
            serviceView.setVisibility(View.VISIBLE);
        }
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                activity.startActivity(intent);
            }
        });
        parent.addView(serviceView);
        return parent;
    }

    /**
     * Called by SmsPayController.dismissContent.
     */
    public void release() {
    }

	public String getPayAmount() {
		return getOrderAmount();
	}

	
	/**
	 * Returns whatever order.getAmount() gives for the last built order, or "0" before
	 * buildContentView has run. The value can be empty when the order carries no amount.
	 */
	protected String getOrderAmount() {
		return order == null ? "0" : order.getAmount();
	}
}
