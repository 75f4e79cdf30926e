package com.qihoo.gamecenter.sdk.common.account;

/**
 * The signed-in player's Q and T cookies, each kept with its two-character prefix ("Q=", "T=").
 */
public class UserSession {

    /**
     * This is null until setQtCookies is first called.
     */
    private static String[] qtCookies;

    public static String[] getQtCookies() {
        return qtCookies;
    }

    public static void setQtCookies(String q, String t) {
        // q and t are stored as given, prefixes included.
        qtCookies = new String[] {q, t};
    }
}
