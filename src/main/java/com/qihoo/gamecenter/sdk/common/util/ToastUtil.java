/*
 * Shows short toasts, optionally placed by gravity and a vertical offset.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showWithGravity(Context context, String text, int yOffset, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // The horizontal offset is always 0; only the vertical one is set.
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
