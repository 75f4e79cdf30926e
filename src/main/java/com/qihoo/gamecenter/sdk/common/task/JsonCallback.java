package com.qihoo.gamecenter.sdk.common.task;

import org.json.JSONObject;

/**
 * Gets retcode 0 and the answer, or a non-zero retcode and a message when no answer came.
 */
public interface JsonCallback {
    /**
     * data is null when retcode is non-zero.
     */
    void onResponse(int retcode, String errMsg, JSONObject data);
}
