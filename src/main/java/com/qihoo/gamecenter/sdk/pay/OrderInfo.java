package com.qihoo.gamecenter.sdk.pay;

/**
 * A product of a carrier config: its pay code, its amount in yuan, the names that the pay dialog
 * shows, and the number that its pay SMS goes to. A product that the config lacks has empty values.
 */
public class OrderInfo {

    /**
     * Package-private, filled by PayManager.readConfig. They start empty, so a product that is not
     * found reads as empty values.
     */
    String payCode = "";
    String amount = "";
    String gameName = "";
    String productName = "";
    String number = "";

    public String getPayCode() {
        return payCode;
    }

    public String getAmount() {
        return amount;
    }

    public String getGameName() {
        return gameName;
    }

    public String getProductName() {
        return productName;
    }

    public String getNumber() {
        return number;
    }
}
