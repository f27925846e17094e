package com.mellador.common.utils;

import android.util.Log;

/**
 * Logs under one fixed tag, with the caller's tag put into the message.
 */
public class LogUtils {
    private static final String TAG = "MelladorCommon";

    public static void log(String tag, String msg) {
        Log.i(TAG, "tag : " + tag + ", msg : " + msg);
    }
}
