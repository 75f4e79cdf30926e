package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchTask;

/**
 * The SDK's entry for the game.
 */
public class Matrix {

    /**
     * Starts the SDK: the pay settings are fetched at once.
     */
    public static void init(Activity activity) {
        // The application context keeps the task from holding the activity.
        new PrefetchTask().execute(activity.getApplicationContext(), null, null);
    }

    /**
     * Ends the SDK: the game's callbacks are let go.
     */
    public static void destroy(Activity activity) {
        // Screens still open after this deliver their results to nobody.
        CallbackRegistry.clear();
    }

    /**
     * Starts the SDK screen of the intent; its result reaches the callback, kept under the
     * intent's callback_id.
     */
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        // The id must be on the intent before the start, since onCreate reads it. Every call
        // registers a new id.
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        context.startActivity(intent);
    }
}
