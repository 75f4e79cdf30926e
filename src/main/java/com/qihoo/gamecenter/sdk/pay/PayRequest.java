package com.qihoo.gamecenter.sdk.pay;

public class PayRequest {

    private String payType;

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public String getSummary() {
        return "payType=" + payType;
    }
}
