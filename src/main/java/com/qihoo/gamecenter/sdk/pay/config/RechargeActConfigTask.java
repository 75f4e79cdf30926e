/*
 * Requests the recharge activity configuration and turns the reply into an ActConfig. getParams
 * hands off to buildParams, which checks the user id, access token and type and signs them with
 * the app secret. Because isEncrypted is fixed to true, buildParams then swaps the signed query
 * for an encrypted payload d and an encrypted one-time key k. convertResponse delegates to
 * parseResponse, which reads the error code, ad list, server time and recharge rebate tiers into
 * ActConfig, AdInfo and RebateInfo objects.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.crypto.KeyCipher;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActConfigTask extends TaskCallbacks {
    public RechargeActConfigTask(Context context, Callback callback) {
        super(context, callback, true);
    }

    @Override
    protected String getUrl() {
        return "https://pay.example/act/get_config.json";
    }

    /**
     * Param order is fixed: user id, access token, type. Returns null when any of the three is
     * empty and logs which one. Otherwise it returns a map holding either the plain signed fields
     * or, when encrypted, only k and d.
     */
    private Map buildParams(Context context, String... params) {
        TreeMap<String, String> requestParams = null;
        String qihooId = getParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            PayLog.e("GetRechargeActConfigTask", "GetRechargeActConfigTask: qihooId is null!");
        } else {
            String accessToken = getParam(1, params);
            if (TextUtils.isEmpty(accessToken)) {
                PayLog.e("GetRechargeActConfigTask", "GetRechargeActConfigTask: access token is null!");
            } else {
                String type = getParam(2, params);
                if (TextUtils.isEmpty(type)) {
                    PayLog.e("GetRechargeActConfigTask", "GetRechargeActConfigTask: type is null!");
                } else {
                    // A TreeMap keeps the keys sorted as access_token, app_key, type, user_id when
                    // the query is built.
                    requestParams = new TreeMap<String, String>();
                    requestParams.put("user_id", qihooId);
                    requestParams.put("app_key", DisplayUtil.getAppKey(context));
                    requestParams.put("access_token", accessToken);
                    requestParams.put("type", type);
                    String query = DisplayUtil.buildSignedQuery(requestParams,
                            DisplayUtil.getAppSecret(context));
                    PayLog.i("GetRechargeActConfigTask", "params=", query);

                    if (isEncrypted()) {
                        // The fresh key goes into the inherited key field rather than a local, so
                        // it outlives this call. The query is encrypted with that key, and the key
                        // itself is encrypted with KeyCipher.
                        key = DisplayUtil.generateKey();
                        String d = CryptoUtil.encrypt(query, key);
                        String k = KeyCipher.getInstance().encrypt(key);
                        // A new map replaces the signed one, so the request carries only k and d
                        // and none of the fields in the clear.
                        requestParams = new TreeMap<String, String>();
                        requestParams.put("k", k);
                        requestParams.put("d", d);
                        PayLog.i("GetRechargeActConfigTask", getUrl(), "?k=", k, "&d=", d);
                    }
                }
            }
        }
        return requestParams;
    }

    @Override
    protected String getSignedParams(Context context, String... params) {
        // Yields no signed string; the signed query is built and wrapped inside buildParams
        // instead.
        return null;
    }

    @Override
    protected Object convertResponse(JSONObject response) {
        return parseResponse(response);
    }

    /**
     * Returns null for a null response. When isSuccess is false, only errorCode and errorMsg are
     * set. Missing strings come back empty from optString, and absent data, ad, recharge or
     * rebates sections leave the matching fields null.
     */
    protected ActConfig parseResponse(JSONObject response) {
        ActConfig respData = null;
        if (response != null) {
            PayLog.i("GetRechargeActConfigTask", "getHttpResp remoteContent=" + response.toString());
            respData = new ActConfig();
            respData.errorCode = response.optInt("error_code", -1);
            respData.errorMsg = response.optString("error_msg");
            if (!respData.isSuccess()) {
                return respData;
            }

            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray adArray = data.optJSONArray("ad");
                if (adArray != null) {
                    // The array is sized before the loop. If an element is not a JSON object,
                    // getJSONObject throws and the catch logs it; slot i then keeps an AdInfo with
                    // null fields, and all later slots stay null.
                    respData.ads = new AdInfo[adArray.length()];
                    try {
                        for (int i = 0; i < adArray.length(); i++) {
                            respData.ads[i] = new AdInfo();
                            JSONObject adObj = adArray.getJSONObject(i);
                            respData.ads[i].beginTime = adObj.optString("begin_time");
                            respData.ads[i].endTime = adObj.optString("end_time");
                            respData.ads[i].pic = adObj.optString("pic");
                            respData.ads[i].url = adObj.optString("url");
                            PayLog.w("GetRechargeActConfigTask","ad_beginTime:"+respData.ads[i].beginTime);
                        }
                    } catch (Exception e) {
                        PayLog.w("GetRechargeActConfigTask", e.toString());
                    }
                }
                respData.time = data.optString("time");

                JSONObject rechargeObj = data.optJSONObject("recharge");
                if (rechargeObj != null) {
                    respData.id = rechargeObj.optString("id");
                    respData.beginTime = rechargeObj.optString("begin_time");
                    respData.endTime = rechargeObj.optString("end_time");
                    respData.endType = rechargeObj.optString("end_type");
                    respData.countdownText = rechargeObj.optString("countdown_text");
                    respData.rebateType = rechargeObj.optString("rebate_type");

                    JSONArray rebatesArray = rechargeObj.optJSONArray("rebates");

                    PayLog.w("GetRechargeActConfigTask","recharge_id:"+respData.id);

                    PayLog.w("GetRechargeActConfigTask","rebatesArray:"+rebatesArray);

                    if (rebatesArray != null) {
                        // Same partial-fill rule as the ads: a bad element ends the loop and
                        // leaves the later slots null.
                        respData.rebates = new RebateInfo[rebatesArray.length()];
                        try {
                            for (int i = 0; i < rebatesArray.length(); i++) {
                                respData.rebates[i] = new RebateInfo();
                                JSONObject rebateObj = rebatesArray.getJSONObject(i);
                                respData.rebates[i].beginAmount = rebateObj.optString("begin_amount");
                                String endAmount = rebateObj.optString("end_amount");
                                // An end_amount of "0" is replaced by "99999": begin "500" with
                                // end "0" is stored as begin "500", end "99999". A missing
                                // end_amount stays an empty string, because optString returns ""
                                // and only "0" is replaced.
                                if (endAmount == null || endAmount.equals("0")) {
                                    respData.rebates[i].endAmount = "99999";
                                } else {
                                    respData.rebates[i].endAmount = endAmount;
                                }
                                respData.rebates[i].rebateNum = rebateObj.optString("rebate_num");
                            }
                        } catch (Exception e) {
                            PayLog.w("GetRechargeActConfigTask", e.toString());
                        }
                    }

                }
            }

        }
        return respData;
    }

    @Override
    protected Map getParams(Context context, String... params) {
        // 构建查询字符串
        return buildParams(context, params);
    }

    /**
     * Parsed reply. Only parseResponse fills its fields, reaching the private fields directly from
     * the outer class, and setId is the only setter.
     */
    public static class ActConfig {
        private int errorCode;
        private String errorMsg;
        private AdInfo[] ads;
        private String id;
        private String rebateType;
        private String beginTime;
        private String endTime;
        private String endType;
        private String countdownText;
        private RebateInfo[] rebates;
        private String time;

        public String getTime() {
            return time;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * True only for error code 0, so the -1 default that parseResponse uses makes a reply
         * without error_code a failure.
         */
        public boolean isSuccess() {
            return errorCode == 0;
        }

        public AdInfo[] getAds() {
            return ads;
        }

        public String getId() {
            return id;
        }

        public String getRebateType() {
            return rebateType;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getEndType() {
            return endType;
        }

        public String getCountdownText() {
            return countdownText;
        }

        public RebateInfo[] getRebates() {
            return rebates;
        }
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing RechargeActConfigTask;
     * parseResponse supplies it implicitly.
     */
    public class AdInfo {
        private String pic;
        private String url;
        private String beginTime;
        private String endTime;

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }

    /**
     * Also an inner class. The amounts and rebate number stay as the raw strings from the reply,
     * except that endAmount may be rewritten to "99999".
     */
    public class RebateInfo {
        private String beginAmount;
        private String endAmount;
        private String rebateNum;

        public String getBeginAmount() {
            return beginAmount;
        }

        public String getEndAmount() {
            return endAmount;
        }

        public String getRebateNum() {
            return rebateNum;
        }

    }

    @Override
    protected boolean isEncrypted() {
        // Always true, so buildParams always sends the encrypted k and d form.
        return true;
    }
}
