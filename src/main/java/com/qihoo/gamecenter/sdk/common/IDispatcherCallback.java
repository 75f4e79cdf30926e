package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the JSON answer of an SDK call: {"error_code":..., "error_msg":..., "data":...}.
 */
public interface IDispatcherCallback {
    /**
     * The "data" key is left out when the answer carries no data.
     */
    void onFinished(String data);
}
