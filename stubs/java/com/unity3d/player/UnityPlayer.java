package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's messaging: keeps and prints each message that the game's
 * scripts would get.
 */
public class UnityPlayer {

    public static final List<String> messages = new ArrayList<String>();

    /**
     * Unity hands the message to the named GameObject's method; this stub delivers nothing and
     * only records and prints it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String text = gameObject + "." + method + "(" + message + ")";
        messages.add(text);
        System.out.println("[Unity] " + text);
    }
}
