package com.mellador.unionsdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the separate union module, reached by reflection (see README): it holds the app's
 * context until released.
 */
public class Utils {
    private static Context context;

    public static void setContext(Context context) {
        Log.i("UnionSdk", "setContext " + context);
        Utils.context = context;
    }
}
