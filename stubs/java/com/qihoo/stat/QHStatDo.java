package com.qihoo.stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics library: keeps each event, with its data, in the order sent.
 */
public class QHStatDo {

    public static final List<String> events = new ArrayList<String>();

    public static void event(String name, Map<String, String> data) {
        events.add(data == null ? name : name + " " + data);
    }
}
