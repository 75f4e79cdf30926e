/*
 * Fetches the payment channel configuration with a signed GET. request gathers sorted parameters
 * from the context, the intent's user id and the first task param, adds the cached last-modified
 * time when one is stored, signs the query with the app secret and returns the response body.
 * doInBackground only forwards its params to request.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayCacheUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * <pre>
 * 描述：获得支付渠道配置的Task
 * </pre>
 */
public class PayTypeTask extends BaseTask {

    private HttpClient httpClient;

    public PayTypeTask(Context context, Intent intent) {
        super(context, intent);
        httpClient = HttpClient.getInstance(context);
    }

    @Override
    public String request(String... params) {
        // 构建查询字符串
        Map<String, String> map = new TreeMap<String, String>();
        map.put("app_key", DisplayUtil.getAppKey(context));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        map.put("user_id", intent.getStringExtra("qihoo_user_id"));
        // params[0] must be present; an empty params array throws ArrayIndexOutOfBoundsException
        // here.
        map.put("st", params[0]);
        //如果为0，则不传给服务器。
        if (PayCacheUtil.getLastModified(this.context) != 0L) {
            map.put("last_modified", String.valueOf(PayCacheUtil.getLastModified(this.context)));
        }
        String url = "https://pay.example/page/mobile_config_v3.json?"
                + DisplayUtil.buildSignedQuery(map, DisplayUtil.getAppSecret(context));
        DebugFlags.log("GetPayTypeTask", "url = " + url);
        return httpClient.get(url);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Throws ClassCastException unless the array passed in is a String[] at runtime.
        return request((String[]) params);
    }
}
