package com.qihoo.gamecenter.sdk.common;

/**
 * An activity that hands a JSON result to the game's callback.
 */
public interface ActivityCallback {
    /**
     * data is the JSON answer string, passed on unchanged.
     */
    void execCallback(String data);
}
