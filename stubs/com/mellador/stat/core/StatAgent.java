package com.mellador.stat.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the separate statistics module, reached by reflection (see README): it keeps each
 * event it is given until StatSdk sends them.
 */
public class StatAgent {
    private static final List<String> events = new ArrayList<>();

    static void storeAdActionEvent(String event, String label, LinkedHashMap<String, String> params) {
        storeEvent(event, label, params);
    }

    static synchronized void storeEvent(String event, String label, LinkedHashMap<String, String> params) {
        events.add(event + " " + label + " " + params);
    }

    /**
     * Logs the kept events, then forgets them.
     */
    public static synchronized void send() {
        for (String event : events) {
            Log.i("StatSdk", "sent " + event);
        }
        events.clear();
    }
}
