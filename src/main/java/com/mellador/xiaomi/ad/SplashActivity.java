/*
 * Shows a full-screen splash ad for the position id carried in the launching intent, then finishes
 * itself. createIntent stores the id under a fixed extra key, and onCreate reads it back, creates
 * the mediation splash object and loads it into the layout's splash container with a fixed
 * portrait size and a 1000 ms timeout. The readyToFinish flag is shared by the lifecycle methods
 * and the ad listener. The activity closes only after it has both resumed and seen a skip or
 * dismiss, and it closes at once on an error. Request, fill, impression and click are reported
 * through AdControllerImpl.report.
 */
package com.mellador.xiaomi.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mellador.xiaomi.R;
import com.mellador.xiaomi.support.AdStatReporter;
import com.mellador.xiaomi.support.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashActivity extends Activity {
	private static final String posIdKey = "POS_ID_KEY";
	private MMAdSplash splashAd;
	private boolean readyToFinish = false;

	private String posId;
	private int splashTimeout = 1000;

	public static Intent createIntent(Context context, String posId) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra(posIdKey, posId);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		posId = getIntent().getStringExtra(posIdKey);

		// A missing or empty id finishes the activity before any ad object is created, so splashAd
		// stays null and nothing is reported.
		if (TextUtils.isEmpty(posId)) {
			finish();
			return;
		}
		splashAd = new MMAdSplash(this, posId);

		splashAd.onCreate();

		loadSplashAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing disarms the flag, so a skip or dismiss that arrives while the activity is in the
		// background only sets it to true instead of closing.
		readyToFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Trace: the ad is dismissed while paused, so the flag becomes true and this resume closes
		// the activity; on a normal first resume the flag is false, and it is armed so that a
		// later skip or dismiss closes at once.
		if (readyToFinish) {
			closeActivity();
		}
		readyToFinish = true;
	}

	/**
	 * Back presses are ignored, so the splash can only end through the ad callbacks or the
	 * lifecycle flag.
	 */
	@Override
	public void onBackPressed() {

	}

	private void loadSplashAd() {
		MMAdConfig adConfig = new MMAdConfig();
		adConfig.supportDeeplink = true;
		adConfig.imageHeight = 1920;
		adConfig.imageWidth = 1080;
		adConfig.viewWidth = 1080;
		adConfig.viewHeight = 1920;
		adConfig.splashAdTimeOut = splashTimeout;
		adConfig.setSplashActivity(this);
		adConfig.setSplashContainer((ViewGroup) findViewById(R.id.splash_container));
		splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
			@Override
			public void onAdSkip() {
				if (readyToFinish) {
					closeActivity();
				} else {
					readyToFinish = true;
				}
			}

			@Override
			public void onAdClicked() {
				AdControllerImpl.report(AdStatReporter.AdActionType.AdClick, posId,
						AdControllerImpl.AdEventType.splash);
			}

			@Override
			public void onAdDismissed() {
				if (readyToFinish) {
					closeActivity();
				} else {
					readyToFinish = true;
				}

			}

			@Override
			public void onAdShow() {
				// A shown ad counts as both a fill and an impression; there is no separate fill
				// callback.
				AdControllerImpl.report(AdStatReporter.AdActionType.AdFill, posId,
						AdControllerImpl.AdEventType.splash);
				AdControllerImpl.report(AdStatReporter.AdActionType.AdImpression, posId,
						AdControllerImpl.AdEventType.splash);
			}

			@Override
			public void onError(MMAdError mmAdError) {
				Logger.log("Splash", "error:" + mmAdError.errorCode + ", msg:" + mmAdError.errorMessage);
				closeActivity();
			}
		});

		// The request is reported after load is called, whatever the load's outcome.
		AdControllerImpl.report(AdStatReporter.AdActionType.AdRequest, posId, AdControllerImpl.AdEventType.splash);
	}

	private void closeActivity() {
		finish();
	}
}
