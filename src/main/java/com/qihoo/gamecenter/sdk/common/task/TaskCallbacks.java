package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the pay back end, in the background: the URL, the params (a signed query, or a
 * map of them), the answer parsed from its JSON. Subclasses override the steps that they need. The
 * callback gets tag 0 and the parsed answer, or a non-zero tag and a message when no answer came.
 */
public abstract class TaskCallbacks extends AsyncTask<String, Void, Object> {

    public interface Callback<T> {
        void onFinished(int tag, String msg, T data);
    }

    protected Context context;

    /**
     * The callback is a raw type, so it receives whatever convertResponse returns, unchecked.
     */
    protected Callback callback;

    /**
     * The key that encrypts this request's params, when it has one.
     */
    protected String key;

    private boolean post;

    /**
     * doInBackground writes the tag and onPostExecute reads it. AsyncTask runs them in that order.
     */
    private int tag;

    /**
     * post: send the params as a POST body rather than in the URL's query.
     */
    public TaskCallbacks(Context context, Callback callback, boolean post) {
        this.context = context;
        this.callback = callback;
        this.post = post;
    }

    protected String getUrl() {
        // A subclass that syncs must give a URL through this or through getConfigUrl.
        return getConfigUrl();
    }

    protected String getConfigUrl() {
        return null;
    }

    protected String getSignedParams(Context context, String... params) {
        // A non-null query here is used instead of getParams.
        return null;
    }

    protected Map getParams(Context context, String... params) {
        return buildRequestParams(context, params);
    }

    protected Map buildRequestParams(Context context, String... params) {
        return null;
    }

    protected boolean isEncrypted() {
        return false;
    }

    /**
     * false: ask no server, and take getFallbackConfig as the answer.
     */
    protected boolean shouldSync() {
        return true;
    }

    /**
     * This is also the answer when the request fails or gets a non-200 reply.
     */
    protected String getFallbackConfig(Context context, String... params) {
        return null;
    }

    protected Object convertResponse(JSONObject response) {
        // response is null when the body is not valid JSON.
        return parseResponse(response);
    }

    protected Object parseResponse(JSONObject response) {
        return response;
    }

    /**
     * The signed query of the app key and the given key, value pairs.
     */
    protected String signedQuery(Context context, String... pairs) {
        // TreeMap sorts the keys, and the signature depends on that order. For example,
        // ("b","2","a","1") gives a=1&app_key=…&b=2&sign=….
        TreeMap<String, String> query = new TreeMap<String, String>();
        query.put("app_key", DisplayUtil.getAppKey(context));
        // Pairs are read two at a time. An odd last element is dropped, and a pair keyed "app_key"
        // replaces the app key.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            query.put(pairs[i], pairs[i + 1]);
        }
        return DisplayUtil.buildSignedQuery(query, DisplayUtil.getAppSecret(context));
    }

    protected String getParam(int index, String... params) {
        // A missing index gives null instead of throwing.
        return params != null && index < params.length ? params[index] : null;
    }

    @Override
    protected Object doInBackground(String... params) {
        String response = null;
        if (shouldSync()) {
            String query = getSignedParams(context, params);
            if (query == null) {
                query = HttpClient.encode(getParams(context, params));
            }
            HttpClient client = HttpClient.getInstance(context);
            // A GET always appends "?", even when the query is empty.
            response = post ? client.post(getUrl(), query) : client.get(getUrl() + "?" + query);
        }
        if (response == null) {
            response = getFallbackConfig(context, params);
        }
        if (response == null) {
            // Tag 1 means neither the server nor the fallback gave an answer.
            tag = 1;
            return null;
        }
        try {
            return convertResponse(new JSONObject(response));
        } catch (JSONException e) {
            // Invalid JSON still counts as an answer, so the tag stays 0.
            return convertResponse(null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            // Every non-zero tag is reported as "network not connected".
            callback.onFinished(tag, tag == 0 ? null : ErrorMessages.getMessage(ErrorMessages.ErrorCode.network_not_connected), result);
        }
    }
}
