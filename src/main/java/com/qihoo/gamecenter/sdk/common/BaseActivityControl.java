package com.qihoo.gamecenter.sdk.common;

import android.os.Bundle;

/**
 * A piece of SDK screen logic that the hosting activity drives through its lifecycle.
 */
public class BaseActivityControl implements ActivityHost {

    protected ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        // host is the activity that calls the lifecycle hooks below.
        this.host = host;
    }

    /**
     * Each hook does nothing here. Subclasses override only the ones they need.
     */
    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }
}
