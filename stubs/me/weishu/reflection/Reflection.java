package me.weishu.reflection;

import android.content.Context;

/**
 * Stand-in for the hidden-API unsealing library, which no registry here serves (see README). On
 * this host there is nothing to unseal.
 */
public class Reflection {

    public static int unseal(Context context) {
        return 0;
    }
}
