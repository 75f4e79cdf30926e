package com.qihoo.gamecenter.sdk.pay.util;

import android.view.View;

/**
 * Receives the actions of the pay views: 65285 close, 65286 other pay method, 65291 pay,
 * 65294 feedback, 65295 list item chosen.
 */
public interface PayListener {
    /**
     * view may be null: PayDialogFloat reports its delayed close without one.
     */
    void onAction(int id, View view, Object... params);
}
