/*
 * Holds, as plain strings, the pay details a game fills in before a pay. These are the amount, the
 * exchange rate, the product, the notify address, the app and player names and ids, two extra
 * fields and the game's order id. No setter checks or converts its value, so each field stays null
 * until set and keeps whatever text it is given.
 */
package com.qihoo.gamecenter.sdk.demop.bean;

/**
 * What the game tells the SDK of a pay.
 */
public class QihooPayInfo {

    /**
     * Kept as text. Any number conversion, such as DisplayUtil.toLong, is left to whoever reads
     * it.
     */
    private String moneyAmount;
    private String exchangeRate;
    private String productName;
    private String productId;
    private String notifyUri;
    private String appName;
    private String appUserName;
    private String appUserId;
    /**
     * appExt1 and appExt2 are stored and returned unchanged, with no meaning given here.
     */
    private String appExt1;
    private String appExt2;
    private String appOrderId;

    public void setMoneyAmount(String moneyAmount) {
        this.moneyAmount = moneyAmount;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getNotifyUri() {
        return notifyUri;
    }

    public void setNotifyUri(String notifyUri) {
        this.notifyUri = notifyUri;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppExt1() {
        return appExt1;
    }

    public void setAppExt1(String appExt1) {
        this.appExt1 = appExt1;
    }

    public String getAppExt2() {
        return appExt2;
    }

    public void setAppExt2(String appExt2) {
        this.appExt2 = appExt2;
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }
}
