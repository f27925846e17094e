package com.xiaomi.ad.mediation;

import android.app.Activity;

/**
 * Stand-in for the Xiaomi ad SDK's reward video (a plain stand-in of an ad service; see README): a
 * full-screen ad whose reward is earned when it is closed.
 */
public class MMRewardVideoAd extends MMAd {

	public MMRewardVideoAd(Activity activity, String posId) {
		super(activity, posId);
	}

	@Override
	protected void close() {
		listener.onAdReward();
		super.close();
	}
}
