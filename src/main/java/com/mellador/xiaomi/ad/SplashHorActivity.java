/*
 * Shows a splash ad in the same way as SplashActivity, with the same flag-based closing between
 * the lifecycle and the ad listener, the same 1000 ms timeout and the same ignored back press. It
 * differs in three ways: the position id is only a local in onCreate, the ad config sets only the
 * image size, and no request, show or click events are reported. A missing id finishes the
 * activity before any ad is created.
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
import com.mellador.xiaomi.support.Logger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashHorActivity extends Activity {
	private static String posIdKey = "POS_ID_KEY";
	private MMAdSplash splashAd;
	private boolean readyToFinish = false;

	private int splashTimeout = 1000;

	public static Intent createIntent(Context context, String posId) {
		Intent intent = new Intent(context, SplashHorActivity.class);
		intent.putExtra(posIdKey, posId);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The id is used only to build the ad object, since nothing here reports events that would
		// need it later.
		String posId = getIntent().getStringExtra(posIdKey);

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
		readyToFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a skip or dismiss arrived while paused, the flag is already true and this resume
		// closes; otherwise it is armed for the next skip or dismiss.
		if (readyToFinish) {
			closeActivity();
		}
		readyToFinish = true;
	}

	@Override
	public void onBackPressed() {

	}

	private void loadSplashAd() {
		MMAdConfig adConfig = new MMAdConfig();
		adConfig.supportDeeplink = true;
		adConfig.imageHeight = 1920;
		adConfig.imageWidth = 1080;
		// Only the image size is set here; unlike the portrait splash, the view width and height
		// are left at the config defaults.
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

			// Clicks and shows are not reported in this variant.
			@Override
			public void onAdClicked() {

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

			}

			@Override
			public void onError(MMAdError mmAdError) {
				// Errors are logged and close the activity regardless of the flag.
				Logger.log("Splash", "error:" + mmAdError.errorCode + ", msg:" + mmAdError.errorMessage);
				closeActivity();
			}
		});
	}

	private void closeActivity() {
		finish();
	}
}
