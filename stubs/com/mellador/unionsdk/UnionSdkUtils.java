package com.mellador.unionsdk;

import com.mellador.unionsdk.utils.Utils;

/**
 * Stand-in for the separate union module, reached by reflection (see README).
 */
public class UnionSdkUtils {

    public static void release() {
        Utils.setContext(null);
    }
}
