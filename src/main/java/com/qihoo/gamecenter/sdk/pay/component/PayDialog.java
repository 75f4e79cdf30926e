package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * 确认对话框：顶部图片、关闭按钮、内容和底部两个按钮。
 */
public class PayDialog extends Dialog {

    private int dialogStyle;
    private int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private ImageView headerView;
    private TextView closeButton;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private Button negativeButton;
    private Button positiveButton;

    public PayDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        headerView = new ImageView(context);
        headerView.setScaleType(ImageView.ScaleType.FIT_XY);
        headerView.setVisibility(View.GONE);
        root.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(0xff1565c0);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        final int padding = DisplayUtil.dip2px(context, 8);
        closeButton.setPadding(padding, padding / 2, padding, padding / 2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.RIGHT;
        root.addView(closeButton, closeParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        final int margin = DisplayUtil.dip2px(context, 10);
        buttonLayout.setPadding(margin / 2, 0, margin / 2, margin);
        negativeButton = createButton(context);
        buttonLayout.addView(negativeButton);
        positiveButton = createButton(context);
        buttonLayout.addView(positiveButton);
        root.addView(buttonLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /**
     * @param style 0xff01 portrait, 0xff02 landscape
     */
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }

    public void setCloseVisible(boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the image with this id at the top; the header stays hidden if it cannot be loaded.
     */
    public void setHeaderResource(int drawableId) {
        Drawable drawable = PayResourceManager.getInstance(getContext()).getDrawable(drawableId);
        headerView.setImageDrawable(drawable);
        headerView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    public View createTipsView(String text, int textSizeDip) {
        TextView tipsView = new TextView(getContext());
        tipsView.setText(text);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDip);
        tipsView.setTextColor(0xff333333);
        final int padding = DisplayUtil.dip2px(getContext(), 15);
        tipsView.setPadding(padding, padding, padding, padding);
        tipsView.setGravity(Gravity.CENTER);
        return tipsView;
    }

    /**
     * Replaces the content. The width also becomes the width of the dialog window.
     */
    public void setContent(View content, int width, int height) {
        contentWidth = width;
        contentLayout.removeAllViews();
        contentLayout.addView(content, new LinearLayout.LayoutParams(width, height));
    }

    /**
     * @param ids background ids: normal, pressed
     */
    public void setNegativeButton(String text, View.OnClickListener listener, int[] ids) {
        setupButton(negativeButton, text, listener, ids[0], ids[1]);
    }

    public void setPositiveButton(String text, View.OnClickListener listener, int normalId, int pressedId) {
        setupButton(positiveButton, text, listener, normalId, pressedId);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button createButton(Context context) {
        Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, DisplayUtil.dip2px(context, 44), 1);
        final int margin = DisplayUtil.dip2px(context, 5);
        params.setMargins(margin, 0, margin, 0);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A click dismisses the dialog first and then calls the listener.
     */
    private void setupButton(Button button, String text, final View.OnClickListener listener,
            int normalId, int pressedId) {
        button.setText(text);
        PayResourceManager.getInstance(getContext()).setButtonBackground(button, normalId, pressedId, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        button.setVisibility(View.VISIBLE);
    }
}
