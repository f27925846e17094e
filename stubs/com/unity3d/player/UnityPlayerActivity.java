package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for a Unity game's activity (the game engine; see README): after super.onCreate it
 * becomes UnityPlayer.currentActivity, as Unity's does.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
