package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of SDK module task: one that runs inside the SDK's activity, one that runs
 * without a screen of its own.
 */
public final class ModuleTasks {

    public interface ActivityTask {
        /**
         * caller is the hosting activity. A task may give it the control of its screen.
         */
        void run(ActivityHost caller, Intent intent);
    }

    public interface BackgroundTask {
        /**
         * Runs with no screen. context may be the application context.
         */
        void execute(Context context, Intent intent, IDispatcherCallback callback);
    }
}
