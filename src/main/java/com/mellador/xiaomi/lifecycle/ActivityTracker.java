package com.mellador.xiaomi.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mellador.xiaomi.support.PlatformBridge;

/**
 * Keeps PlatformBridge's activity on the game's entry activity, from its creation to its
 * destruction.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private String gameEntryActivity;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (gameEntryActivity == null) {
			gameEntryActivity = PlatformBridge.getGameEntryActivity(activity);
		}
		if (activity.getClass().getName().equals(gameEntryActivity)) {
			PlatformBridge.setCurrentActivity(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (activity == PlatformBridge.peekActivity()) {
			// The engine sets its own activity during onCreate: looking it up now records the engine.
			PlatformBridge.clearActivity();
			PlatformBridge.getCurrentActivity();
			PlatformBridge.setCurrentActivity(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity == PlatformBridge.peekActivity()) {
			PlatformBridge.clearActivity();
		}
	}
}
