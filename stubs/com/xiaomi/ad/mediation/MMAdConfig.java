package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the Xiaomi ad SDK's load settings (a plain stand-in of an ad service; see README).
 */
public class MMAdConfig {
	public boolean supportDeeplink;
	public int imageWidth;
	public int imageHeight;
	public int viewWidth;
	public int viewHeight;
	public int splashAdTimeOut;
	private Activity splashActivity;
	private ViewGroup splashContainer;

	public void setSplashActivity(Activity activity) {
		splashActivity = activity;
	}

	public void setSplashContainer(ViewGroup container) {
		splashContainer = container;
	}

	public ViewGroup getSplashContainer() {
		return splashContainer;
	}
}
