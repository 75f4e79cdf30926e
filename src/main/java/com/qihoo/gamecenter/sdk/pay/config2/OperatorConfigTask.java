/*
 * Fetches the operator pay config from the server while uploading the locally queued pay orders,
 * and turns the reply into a ConfigResult. buildRequestParams reads the queued orders from
 * PayStorage, keeps them in the orders field, then signs and encrypts the request. parseResponse
 * parses the reply with parseConfig and attaches whatever orders buildRequestParams last stored,
 * so it depends on that method having run first; the caller can then remove exactly those orders
 * with PayStorage.clearPayOrders. Operator codes and hotlines are read from the reply's "sp" array
 * only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.config2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.PayChannel;
import com.qihoo.gamecenter.sdk.common.crypto.KeyCipher;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorConfigTask extends TaskCallbacks {

    /**
     * Parsed reply; its fields are only set by the enclosing task, and the defaults below stand
     * when the reply is null or reports an error.
     */
    public static class ConfigResult {
        private String operatorText = "";
        private HashMap hotlines = new HashMap();
        /**
         * Starts at -1 so isSuccess stays false unless the reply carries error_code 0; a reply
         * without error_code also leaves -1.
         */
        private int errorCode = -1;
        private String errorMsg = "";
        private String version = "";
        private String orders;

        public ConfigResult() {
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public String getOperatorText() {
            return operatorText;
        }

        public HashMap getHotlines() {
            return hotlines;
        }

        public String getVersion() {
            return version;
        }

        /**
         * What PayStorage keeps of this config: the hotline of each operator code, and the code
         * list under "server_operator_config", which getOperatorFlags reads.
         */
        public Map<String, String> getConfigs() {
            Map<String, String> configs = new HashMap<String, String>(hotlines);
            configs.put("server_operator_config", operatorText);
            return configs;
        }

        /**
         * The pay orders that this sync handed over, as PayStorage.readPayOrders gave them.
         */
        public String getOrders() {
            return orders;
        }
    }

    private String orders;

    public OperatorConfigTask(Context context, TaskCallbacks.Callback callback) {
        super(context, callback, true);
    }

    /**
     * Each non-null object in json's "sp" array adds a code-to-hotline entry to hotlines, and
     * every non-empty code goes into the returned string followed by ":". For example,
     * [{"code":"YDYBK","hotline":"100"},{"code":"","hotline":"x"}] puts YDYBK->100 and ""->x into
     * hotlines and returns "YDYBK:". A null json, or a missing or empty array, gives "".
     */
    private String parseOperatorCodes(PayChannel.Operator operator, JSONObject json, Map hotlines) {
        StringBuilder codes = new StringBuilder();
        if (json == null) {
            return "";
        } else {
            JSONArray spList = json.optJSONArray("sp");
            if (spList != null && spList.length() > 0) {
                PayLog.debug("MMSyncConfigTask", "spList.length:" + spList.length());
                for (int i = 0; i < spList.length(); i++) {
                    JSONObject sp = spList.optJSONObject(i);
                    if (sp != null) {
                        hotlines.put(sp.optString("code"), sp.optString("hotline"));
                        if (!TextUtils.isEmpty(sp.optString("code"))) {
                            codes.append(sp.optString("code")).append(":");
                        }
                    }
                }
            }
            return codes.toString();
        }
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        // The orders come from the field filled in buildRequestParams; they stay null if that
        // method has not run on this instance.
        ConfigResult result = parseConfig(json);
        result.orders = orders;
        return result;
    }

    @Override
    protected String getConfigUrl() {
        return "https://mgame.360.cn/internal/dj_config.json";
    }

    @Override
    protected String getFallbackConfig(Context context, String... args) {
        return null;
    }

    /**
     * A null json gives a result with the default fields, where isSuccess is false.
     */
    protected ConfigResult parseConfig(JSONObject json) {
        ConfigResult result = new ConfigResult();
        if (json != null) {
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error", "");
            // optString yields "" when "version" is missing.
            result.version = json.optString("version");

            if (result.errorCode == 0) {
                JSONObject spObj = json.optJSONObject("sp");
                if (spObj == null) {
                    result.operatorText = "";
                }
                StringBuilder hotlineText = new StringBuilder();
                hotlineText.append(parseOperatorCodes(PayChannel.Operator.CMCC_YBK, json, result.hotlines))
                        .append(parseOperatorCodes(PayChannel.Operator.CUCC_YBK, json, result.hotlines))
                        .append(parseOperatorCodes(PayChannel.Operator.CTCC_LT, json, result.hotlines));

                // The stored operator text is the ":"-joined code list, for example
                // "YDYBK:LTYBK:", and getOperatorFlags later matches operator codes against it
                // with contains.
                result.operatorText = parseOperatorCodes(PayChannel.Operator.CMCC_YBK, json, result.hotlines);
            }
        }
        return result;
    }

    // Signs the parameters, encrypts them with a random key and sends that key encrypted alongside.
    @Override
    protected Map buildRequestParams(Context context, String... args) {
        // A TreeMap keeps keys sorted, so the query is built in the order app_key, orders, ts
        // whenever it is signed.
        TreeMap requestParams = new TreeMap();
        requestParams.put("app_key", DisplayUtil.getAppKey(context));
        // Kept in the field so parseResponse can hand these exact orders back; readPayOrders
        // returns "" for an empty file and null on a read error.
        orders = PayStorage.readPayOrders(context);
        requestParams.put("orders", orders);
        // Timestamp in whole seconds, for example 12345 ms becomes "12".
        requestParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        String signedParams = DisplayUtil.buildSignedQuery(requestParams, DisplayUtil.getAppSecret(context));
        PayLog.debug("MMSyncConfigTask", "signedParams = "
                + signedParams);
        // A new random key is used for each request; only the key encrypted by KeyCipher travels
        // with the data.
        String key = DisplayUtil.generateKey();
        String data = CryptoUtil.encrypt(signedParams, key);
        String encryptedKey = KeyCipher.getInstance().encrypt(key);
        // The signed parameters are replaced with a new map, so only "k" and "d" are sent.
        requestParams = new TreeMap();
        requestParams.put("k", encryptedKey);
        requestParams.put("d", data);
        PayLog.debug("MMSyncConfigTask", getConfigUrl() + "?k=" + encryptedKey + "&d=" + data);
        return requestParams;
    }

    @Override
    protected boolean shouldSync() {
        return true;
    }
}
