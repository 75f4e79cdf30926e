/*
 * Holds the fields of a payment SMS, taken from a Bundle with fixed-width defaults, checks each
 * against an exact length and concatenates them into the text that sendSms sends. extraInfo is
 * never read from the Bundle, so setExtraInfo must supply a 16-character value before
 * buildSmsMessage or sendSms can succeed. isBasicValid covers only the three caller-specific ids
 * and is what callers check first.
 */
package com.qihoo.gamecenter.sdk.pay.offline;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class CmccSmsParams {
    private String feeType;           // 12
    private String cpId;
    private String cpServiceId;
    private String consumerCode;
    private String fid;               // 1000
    private String packageId;         // 000000000000
    private String cpSign;            // 000000
    private String extraInfo;
    
    public CmccSmsParams(Bundle params) {
        // Empty or missing values fall back to the default, so feeType, fid, packageId and cpSign
        // are never null, while the three ids below can be.
        feeType = getBundleString(params, "fee_type", "12");
        cpId = params.getString("cp_id");
        cpServiceId = params.getString("cp_serviceid");
        consumerCode = params.getString("consumer_code");
        fid = getBundleString(params, "fid", "1000");
        packageId = getBundleString(params, "package_id", "000000000000");
        cpSign = getBundleString(params, "cp_sign", "000000");
    }
    
    private String getBundleString(Bundle bundle, String key, String defaultValue) {
        String value = bundle.getString(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        
        return defaultValue;
    }
    
    /**
     * Null counts as invalid, and so does any length other than expectedLength, shorter or longer.
     */
    private boolean isInvalidLength(String str, int expectedLength) {
        if(str == null || str.length() != expectedLength){
            return true;
        }
        
        return false;
    }
    
    private boolean isValid() {
        
        // Required widths are feeType 2, cpId 6, cpServiceId 12, consumerCode 12, fid 4, packageId
        // 12, cpSign 6 and extraInfo 16, so a valid message is exactly 70 characters.
        return !((isInvalidLength(feeType, 2)) ||
                !isBasicValid() ||
                (isInvalidLength(fid, 4)) ||
                (isInvalidLength(packageId, 12)) ||
                (isInvalidLength(cpSign, 6)) ||
                (isInvalidLength(extraInfo, 16)));
        
    }
    
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    
    public boolean isBasicValid() {
        if((isInvalidLength(cpId , 6)) ||
                (isInvalidLength(cpServiceId, 12)) ||
                (isInvalidLength(consumerCode, 12))){
            return false;
        }
        
        return true;
    }
    
    /**
     * The append order is the message layout, so reordering the appends changes the text sent; the
     * method returns null when any field has the wrong length.
     */
    public String buildSmsMessage() {
        if (!isValid()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(feeType).append(cpId).append(cpServiceId).append(consumerCode);
        builder.append(fid).append(packageId).append(cpSign).append(extraInfo);
        PayLog.debug("CmccSms", "getPaySmsMsg=", builder.toString());
        return builder.toString();
    }
    
    /**
     * Not validated: with valid ids the result is 6+12+12 = 30 characters, and a null id is
     * appended as the text null.
     */
    public String buildPayInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(cpId).append(cpServiceId).append(consumerCode);
        PayLog.debug("CmccSms", "getPayInfo1=", builder.toString());
        return builder.toString();
    }
    
    public boolean sendSms() {
        String smsMsg = buildSmsMessage();

        // Nothing is sent when validation fails, and false is returned.
        if (!TextUtils.isEmpty(smsMsg)) {
            // Sent with no sent or delivery intents, so true only means the message was handed to
            // SmsManager, not that it was delivered.
            SmsManager.getDefault().sendTextMessage("106588992", null, smsMsg, null, null);
            return true;
        }
        return false;
    }
}
