package com.qihoo.gamecenter.sdk.login.plugin.helper;

/**
 * Stand-in for the sign-in service's record of the signed-in player.
 */
public class LoginInfo {

    private static String accessToken;
    private static String qid;
    private static String userId;

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getQid() {
        return qid;
    }

    public static String getUserId() {
        return userId;
    }

    static void set(String accessToken, String qid, String userId) {
        LoginInfo.accessToken = accessToken;
        LoginInfo.qid = qid;
        LoginInfo.userId = userId;
    }
}
