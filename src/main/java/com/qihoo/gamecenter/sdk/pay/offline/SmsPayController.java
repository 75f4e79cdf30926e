/*
 * Drives the SMS payment flow. showContent shows the SmsPayContent float, and this object is set
 * as its listener, so it receives the user's actions by id. On 65291 it calls PayManager.pay with
 * the chosen type and shows a loading indicator until the callback. handlePayResult then either
 * returns to the content float on LOCERROR or shows a PayDialogFloat with success or failure. On
 * 65285 it closes the flow, directly or through a quit confirmation, and reports resultCode to the
 * hosting activity through ActivityCallback; on 65286 it passes the order amount to the outer
 * listener; on 65294 it opens feedback. Call setDialogStyle before showContent, because the float
 * and the dialog copy the style only when they are first created.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.StatUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayManager;
import com.qihoo.gamecenter.sdk.pay.PayRequest;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayLoading;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.view.PayDialogFloat;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付过程controller类
 * 
 */
public class SmsPayController implements PayListener {

    private Activity activity;
    private Intent intent;
    private Handler handler;

    private SmsPayContent floatContent;
    private PayDialogFloat payDialog;

    /**
     * Starts at -1 and is set by handlePayResult: 0 on success, -2 on ongoing, 1 for anything
     * else. finishWithResult reports whatever value it holds, so closing before any payment
     * reports -1.
     */
    private int resultCode;
    private int dialogWidth;
    private int dialogStyle;
    private String payType;
    /**
     * The order's amount string taken when pay was pressed; it is shown in the success message.
     */
    private String amountText;

    /**
     * Outer listener; it receives 65286 with the order amount as a Long when another payment
     * method is requested.
     */
    protected PayListener listener;



    public SmsPayController(Activity activity, Intent intent, String payType) {
        setup(activity, intent);
        this.resultCode = -1;
        this.payType = payType;
    }


    private void setup(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        // The content float and the result dialog are both shown 320dp wide.
        dialogWidth = DisplayUtil.dip2px(this.activity, 320);
    }

    /**
     * 支付结果处理
     */
    private void handlePayResult(PayManager.PayResult result, String orderId, String desc,String payType) {
        // LOCERROR also sets resultCode to 1, but it goes back to the content float and shows no
        // dialog. Every other outcome shows the result dialog. Success disables its actions and
        // closes it after 2000 ms. Failure, ONGOING included, shows desc or a default retry text
        // and logs a fail event with the pay_amount stored in the "pay_start_time" preferences, or
        // 0 if none is stored.
        if (result == PayManager.PayResult.SUCCESS) {
            resultCode = 0;
        } else if (result == PayManager.PayResult.ONGOING) {
            resultCode = -2;
        } else {
            resultCode = 1;
        }
        if (PayManager.PayResult.LOCERROR == result) {
            QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_fail", StatUtil.createFailData(desc));
            showContent();
        } else {
            if (PayManager.PayResult.SUCCESS == result) {
                Map<String, String> data = StatUtil.createPayData(activity);
                data.put("orderid", orderId);
                QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_success", data);
            }
            
            showPayDialog(payType);
            
            if(PayManager.PayResult.SUCCESS == result) {
                payDialog.setActionsEnabled(false);
                payDialog.showResult(0, "支付成功", "成功支付 " + amountText + " 元。");
                payDialog.dismissDelayed(2000);
            } else {
                payDialog.setActionsEnabled(true);
                if (TextUtils.isEmpty(desc)) {
                    desc = "支付失败，请重试！";
                }
                payDialog.showResult(1, "支付失败", desc);
                SharedPreferences preferences = activity.getSharedPreferences("pay_start_time", Context.MODE_PRIVATE);
                long amount = preferences.getLong("pay_amount", 0);
                Map<String, String> data = new HashMap<String, String>();
                data.put("reason", desc);
                data.put("pay_amount", String.valueOf(amount));
                data.put("orderid", orderId);
                QHStatDo.event("360PaySdk_Offline_pay_dialog_pay_fail", data);
            }
        }
    };

    
    /**
     * Creates the result dialog once and reuses it; later calls only show it again, so the payType
     * from the first creation stays in place.
     */
    private final void showPayDialog(String payType) {
        if (payDialog == null) {
            payDialog = new PayDialogFloat(activity, intent, payType);
            payDialog.setDialogStyle(dialogStyle);
            payDialog.setBackVisible(false);
            payDialog.setCloseVisible(true);
            payDialog.setFeedbackVisible(false);
            payDialog.setPayListener(this);
        }
        payDialog.show(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 检查网络状态，如果不可用，弹出提示
     * @return 是否可用
     */
    private boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, "请检查您的网络是否可用");
            return false;
        }
        return true;
    }

    /* 显示主页面 */
    public final void showContent() {
        // Creates the content float on first use; later calls show the same instance again.
        if (floatContent == null) {
            floatContent = new SmsPayContent(activity, intent, handler,payType);
            floatContent.setDialogStyle(dialogStyle);
            floatContent.setCloseVisible(false);
            floatContent.setTitleVisible(true);
            floatContent.setFeedbackVisible(false);
            floatContent.setPayListener(this);
        }
        floatContent.show(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }
    
    @Override
    public void onAction(int id, View view, Object... params) {
        switch (id) {
        case 65285:
            // Each open view may intercept the close action first. The dialog is asked only when
            // the content did not intercept, and the activity finishes only if neither of them
            // did.
            boolean contentDismissed = true;
            if (floatContent != null) {
                contentDismissed = !floatContent.interceptAction(65285);
            }

            boolean dialogDismissed = true;
            if (payDialog != null) {
                dialogDismissed = contentDismissed && !payDialog.interceptAction(65285);
            }

            boolean needFinish = contentDismissed && dialogDismissed;
            if (needFinish) {
            
                // A Boolean true first param shows the quit confirmation instead of finishing.
                // Anything else reports resultCode and finishes the activity at once.
                boolean quitDialogNeeded = false;
                if (params != null && params.length > 0 &&
                    params[0] instanceof Boolean) {
                    quitDialogNeeded = (Boolean) params[0];
                }
                if (quitDialogNeeded) {
                    showQuitDialog();
                } else {
                    finishWithResult();
                    activity.finish();
                }
            }
            break;
        case 65286:
            // Without a network only the toast from checkNetwork appears. Otherwise the same
            // intercept chain as for 65285 runs, and the outer listener gets the order amount
            // parsed as a Long.
            if (checkNetwork()) {
                boolean contentDismissedNotify = true;
                if (floatContent != null) {
                    contentDismissedNotify = !floatContent.interceptAction(65286);
                }

                boolean dialogDismissedNotify = true;
                if (payDialog != null) {
                    dialogDismissedNotify = contentDismissedNotify && !payDialog.interceptAction(65286);
                }
                boolean needNotify = contentDismissedNotify && dialogDismissedNotify;
                if (listener != null && needNotify) {
                    listener.onAction(65286, null, Long.valueOf(floatContent.getPayAmount()));
                }
            }
            break;
        case 65291:
            hideKeyboard(view);

            // A String first param replaces payType, so the pay button's type is the one charged
            // and the one passed on to the result dialog.
            if (params != null && params.length > 0) {
                if (params[0] instanceof String) {
                    payType = (String) params[0];
                }
            }

                // floatContent is expected to exist here, since this id comes from its pay button.
                if (!floatContent.interceptAction(65291)) {
                    amountText = floatContent.getOrderAmount();
                    PayRequest request = new PayRequest();
                    request.setPayType(payType);
                    PayLog.log("SMSPayFloater", "SMSPayFloater:" + request.getSummary());
                    // The callback shows the loading indicator on start and dismisses it before
                    // handling the result.
                    PayManager.INSTANCE.pay(activity, intent, request, null, new PayManager.PayCallback() {
                        @Override
                        public void onStart() {
                            PayLoading.INSTANCE.show(activity, ErrorMessages.getMessage(ErrorMessages.ErrorCode.pay_on_going));
                        }

                        @Override
                        public void onResult(PayManager.PayResult result, String orderId, String desc) {
                            PayLoading.INSTANCE.dismiss();
                            handlePayResult(result, orderId, desc, payType);
                        }
                    });

                }
            break;
        case 65294:
            // The feedback code is 2 when the first param is Boolean true and 0 otherwise; it is
            // passed on as a string.
            int resultCode = 0;
            if (params != null && params.length > 0) {
                Object param = params[0];
                if (param instanceof Boolean) {
                    if ((Boolean) param) {
                        resultCode = 2;
                    }
                }
            }
            PayIntentUtil.openFeedback(activity, intent, String.valueOf(resultCode));
            break;
        default:
            break;
        }
    }

    /**
     * Uses the view's window token; for 65291 it is called with the pay button.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    


    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * 回调结果给游戏
     */
    public void finishWithResult() {
        ((ActivityCallback)activity).execCallback(PayIntentUtil.buildResult(resultCode));
    }

    /**
     * Only releases the content; it neither hides the content nor touches the result dialog.
     */
    public void dismissContent() {
        if (floatContent != null) {
            floatContent.release();
        }
    }

    /**
     * 退出支付sdk弹框，提示用户是否要退出支付
     */
    public void showQuitDialog() {

        // Confirmation shown when closing. Cancel returns to the content float, "退出" reports
        // resultCode and finishes, and the other-method button repeats the 65286 path.
        PayDialog dialog = new PayDialog(activity);
        dialog.setDialogStyle(dialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCloseVisible(false);
        dialog.setHeaderResource(-1073741752);
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        final int margin = DisplayUtil.dip2px(activity, 10);
        // Padding is 1.5 times the margin, so a 10dp margin gives 15dp of side padding.
        final int padding = margin * 3 / 2;

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
        titleLayout.setPadding(padding, margin, padding, margin);
        titleLayout.setBackgroundColor(0xfff9f9f9);
        ImageView loadingIcon = new ImageView(activity);
        Drawable imageDrawable = PayResourceManager.getInstance(activity).getDrawable(1073741909);
        loadingIcon.setImageDrawable(imageDrawable);
        loadingIcon.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 119), DisplayUtil.dip2px(activity, 20)));
        titleLayout.addView(loadingIcon);

        String content = "支付尚未完成，您确认退出此次支付吗？";
        View tipsTextView = dialog.createTipsView(content, 17);
        parent.addView(tipsTextView);

        int dialogWidth = DisplayUtil.dip2px(activity, 300);
        dialog.setContent(parent, dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        int[] negativeIds = {
            -1073741744,
            -1073741743
        };
        dialog.setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_quit_click", null);
                finishWithResult();
                activity.finish();
            }
        }, negativeIds);
        dialog.setPositiveButton("其他支付方式", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_other_pay_click", null);
                // Unlike case 65286 in onAction, having no network here shows the content float
                // again after the toast.
                if (!checkNetwork()) {
                    showContent();
                } else {
                    boolean contentDismissedNotify = true;
                    if (floatContent != null) {
                        contentDismissedNotify = !floatContent.interceptAction(65286);
                    }

                    boolean dialogDismissedNotify = true;
                    if (payDialog != null) {
                        dialogDismissedNotify = contentDismissedNotify && !payDialog.interceptAction(65286);
                    }

                    boolean needNotify = contentDismissedNotify && dialogDismissedNotify;
                    if (listener != null && needNotify) {
                        listener.onAction(65286, null, Long.valueOf(floatContent.getPayAmount()));
                    }
                }
            }
        }, -1073741720, -1073741718);
        // Back or cancel returns to the content float; the dialog can be cancelled, but not by
        // touching outside it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_back_click", null);
                showContent();
            }
        });
        dialog.show();
        QHStatDo.event("360PaySdk_Offline_pay_dialog_quit_dialog_show", null);
    }
}
