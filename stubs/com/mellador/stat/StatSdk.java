package com.mellador.stat;

import android.content.Context;
import android.util.Log;

import com.mellador.stat.core.StatAgent;

/**
 * Stand-in for the separate statistics module, reached by reflection (see README): kept events are
 * sent on pause, on destroy and on demand.
 */
public class StatSdk {
    private static final String TAG = "StatSdk";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
        StatAgent.send();
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
        StatAgent.send();
    }

    static void sendImmediately() {
        StatAgent.send();
    }
}
