/*
 * Builds the result object that game callbacks receive. error_code and error_msg are always
 * present, and data is present only when given.
 */
package com.qihoo.gamecenter.sdk.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the answers that the game's callbacks get: {"error_code":..., "error_msg":..., "data":...}.
 */
public class JsonResultUtil {

    public static JSONObject toJson(int errorCode, String errorMsg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", errorCode);
            // A null message becomes "", so the key is never left out.
            json.put("error_msg", errorMsg == null ? "" : errorMsg);
            // With null data the "data" key is omitted rather than set to null.
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static String toJsonString(int errorCode, String errorMsg, JSONObject data) {
        return toJson(errorCode, errorMsg, data).toString();
    }
}
