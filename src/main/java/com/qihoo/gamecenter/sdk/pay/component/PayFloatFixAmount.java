package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.util.PayListener;

import java.util.Locale;

/**
 * 支付金额面板。
 */
public class PayFloatFixAmount extends LinearLayout {

    private int dialogStyle;
    private long amount;
    private boolean fixed;
    private PayListener listener;

    public PayFloatFixAmount(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * @param style 0xff01 portrait, 0xff02 landscape
     */
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }

    /**
     * @param amountInFen amount in fen (1/100 yuan)
     * @param fixed whether the user may change the amount; only fixed amounts are shown
     */
    public void setAmount(long amountInFen, boolean fixed) {
        this.amount = amountInFen;
        this.fixed = fixed;
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the panel from the current amount.
     */
    public void refresh() {
        removeAllViews();
        TextView amountView = new TextView(getContext());
        amountView.setText("支付金额：" + String.format(Locale.US, "%.2f", amount / 100.0) + " 元");
        amountView.setTextColor(0xfff57c00);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(amountView);
    }
}
