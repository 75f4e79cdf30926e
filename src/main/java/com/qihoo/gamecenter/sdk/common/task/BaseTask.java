package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

/**
 * A request made in the background; the answer's body is the task's result. The params are
 * passed as a String[].
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {

    protected Context context;

    protected Intent intent;

    protected HttpClient httpHelper;

    public BaseTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        // This is the single shared client.
        httpHelper = HttpClient.getInstance(context);
    }

    /**
     * Runs on the background thread and gives the answer's body, or null.
     */
    protected abstract String request(String... params);
}
