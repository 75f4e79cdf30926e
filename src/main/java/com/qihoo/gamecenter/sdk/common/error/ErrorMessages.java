/*
 * Maps each SDK error code to the Chinese text that is shown or reported for it.
 */
package com.qihoo.gamecenter.sdk.common.error;

/**
 * The texts that the SDK shows or reports for its error codes.
 */
public class ErrorMessages {

    /**
     * Adding a code needs only a new constant with its text, because getMessage reads the text
     * straight from the constant.
     */
    public enum ErrorCode {
        network_not_connected("网络未连接，请检查您的网络设置"),
        pay_proceeding("支付进行中，请稍后查看结果"),
        pay_on_going("正在支付，请稍候…"),
        pay_fail("支付失败"),
        order_num_achieve_fail("获取订单号失败，请重试"),
        sms_pay_sms_only_support_fixed_amount("短信支付仅支持固定金额"),
        sms_pay_sms_please_set_params("请设置短信支付参数"),
        sms_pay_sms_please_add_white("短信支付未开通，请联系添加白名单"),
        sms_pay_sms_not_work_on_air_mode("飞行模式下，无法进行支付"),
        sms_pay_sms_only_support_cmcc("短信支付仅支持中国移动手机卡");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }
    }

    /**
     * A null code throws NullPointerException.
     */
    public static String getMessage(ErrorCode code) {
        return code.message;
    }
}
