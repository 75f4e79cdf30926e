package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.util.PayListener;

import java.util.List;

/**
 * 运营商信息面板：当前运营商和“其他支付方式”入口。
 * Clicking the current entry sends 65295 with index 0; clicking the other entry sends 65295
 * with the list size.
 */
public class PayPopupCreditInfo extends LinearLayout {

    private int dialogStyle;
    private List<Pair<Integer, String>> infoList;
    private PayListener listener;

    private TextView tipsView;
    private ImageView iconView;
    private TextView currentView;
    private TextView otherView;

    public PayPopupCreditInfo(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        final int padding = DisplayUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);

        tipsView = new TextView(context);
        tipsView.setTextColor(0xff666666);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipsView.setPadding(0, 0, padding / 2, 0);
        tipsView.setVisibility(View.GONE);
        addView(tipsView);

        LinearLayout currentLayout = new LinearLayout(context);
        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentLayout.setGravity(Gravity.CENTER_VERTICAL);
        currentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(65295, view, 0);
                }
            }
        });
        final int iconSize = DisplayUtil.dip2px(context, 24);
        iconView = new ImageView(context);
        currentLayout.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        currentView = new TextView(context);
        currentView.setTextColor(0xff333333);
        currentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        currentView.setPadding(padding / 2, 0, 0, 0);
        currentLayout.addView(currentView);
        addView(currentLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        otherView = new TextView(context);
        otherView.setTextColor(0xff1565c0);
        otherView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        otherView.setPadding(padding / 2, padding / 2, 0, padding / 2);
        otherView.setVisibility(View.GONE);
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int size = infoList == null ? 0 : infoList.size();
                    listener.onAction(65295, view, size);
                }
            }
        });
        addView(otherView);
    }

    /**
     * @param style 0xff01 portrait, 0xff02 landscape
     */
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }

    /**
     * Shown before the current entry, only when not empty.
     */
    public void setTipsLabel(String text) {
        tipsView.setText(text);
        tipsView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param info drawable id of the icon and the text of the current entry
     */
    public void setCurrentInfo(Pair<Integer, String> info) {
        Drawable icon = PayResourceManager.getInstance(getContext()).getDrawable(info.first);
        if (icon == null) {
            icon = new ColorDrawable(0xff9e9e9e);
        }
        iconView.setImageDrawable(icon);
        currentView.setText(info.second);
    }

    /**
     * @param otherText text of the entry at the right, hidden when empty
     */
    public void setInfoList(List<Pair<Integer, String>> list, String otherText) {
        infoList = list;
        otherView.setText(otherText);
        otherView.setVisibility(TextUtils.isEmpty(otherText) ? View.GONE : View.VISIBLE);
    }

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }
}
