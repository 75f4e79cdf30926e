/*
 * Builds the dialog content as a bold title above a grey message. Callers then fill in the texts,
 * switch the title buttons, and close the dialog after a delay. The text fields exist only once
 * buildContentView has run, so showResult depends on that order.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;

/**
 * 支付结果对话框。
 */
public class PayDialogFloat extends PayComponent {

    private TextView titleView;
    private TextView messageView;

    public PayDialogFloat(Activity activity, Intent intent, String payType) {
        super(activity, intent);
    }

    @Override
    protected View buildContentView(int dialogStyle) {
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        // Ten dp is converted to pixels for this screen and pads all four sides; the message uses
        // half of it as its top gap.
        final int padding = DisplayUtil.dip2px(activity, 10);
        parent.setPadding(padding, padding, padding, padding);

        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        parent.addView(titleView);

        messageView = new TextView(activity);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageView.setTextColor(0xff666666);
        messageView.setPadding(0, padding / 2, 0, 0);
        parent.addView(messageView);
        return parent;
    }

    /**
     * Call after show(), which builds the views.
     *
     * @param state 0 success, 1 failure
     */
    public void showResult(int state, String title, String message) {
        // Before the content view is built, both fields are null; returning here drops the result
        // instead of throwing.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // Every state other than 0 gets the red colour, not only 1.
        titleView.setTextColor(state == 0 ? 0xff2e7d32 : 0xffd32f2f);
        messageView.setText(message);
    }

    public void setActionsEnabled(boolean enabled) {
        setTitleButtonsEnabled(enabled);
    }

    /**
     * Dismisses the dialog after the delay and then reports a close (65285).
     */
    public void dismissDelayed(long millis) {
        // Posting to the main looper runs the dismissal on the UI thread, whichever thread calls
        // this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // The listener is read when the runnable runs, after the delay, so a listener set
                // or cleared in the meantime decides whether the close is reported.
                if (listener != null) {
                    listener.onAction(65285, null);
                }
            }
        }, millis);
    }
}
