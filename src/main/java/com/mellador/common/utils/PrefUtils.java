/*
 * Wraps one private preferences file named by PREF_NAME, looked up through AppContext on every
 * call rather than held in a field.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. Before AppContext holds a context (or after its release), reads give
 * the default and writes are dropped.
 */
public class PrefUtils {
    private static final String PREF_NAME = "mellador_common";

    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        // Looking it up on each call means reads and writes follow whatever context AppContext
        // holds at that moment, including after release.
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following read already sees the value.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
