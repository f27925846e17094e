package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos script bridge (the game engine; see README): it logs each script.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("Cocos", script);
        return 0;
    }
}
