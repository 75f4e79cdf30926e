/*
 * Fetches the payment guide configuration for one bank code with a GET and returns the response as
 * a raw string; the bank code comes from the constructor.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;

/**
 * <pre>
 * 描述：按银行编码获取手机充值缴费指导配置
 * </pre>
 */
public class PayGuideTask extends BaseTask {
    private String bankCode = "";

    public PayGuideTask(Context context, Intent intent, String bankCode) {
        super(context, intent);
        this.bankCode = bankCode;
    }

    @Override
    protected String request(String... params) {
        // The params are ignored; only the bankCode given at construction shapes the URL.
        return httpHelper.get("https://pay.example/page/mobile_pay_guide.json?bank_code=" + bankCode);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((String[]) params);
    }

}
