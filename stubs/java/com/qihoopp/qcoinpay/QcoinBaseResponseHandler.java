package com.qihoopp.qcoinpay;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Stand-in for the coin-pay library's answer handler.
 */
public abstract class QcoinBaseResponseHandler {

    public void onSuccess(Header[] headers, Object obj) {
        onSuccessed((JSONObject) obj);
    }

    public abstract void onSuccessed(JSONObject jsonObject);

    public abstract void onFailed(String errorCode, String errorTag, String errorMsg);

    public abstract void onNetWorkError(int statusCode, String errorMsg);
}
