package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * Stand-in for the Xiaomi ad SDK's splash (a plain stand-in of an ad service; see README): the AD
 * view shows in the config's splash container and is dismissed after splashAdTimeOut ms.
 */
public class MMAdSplash {

	public interface SplashAdInteractionListener {
		void onAdSkip();

		void onAdClicked();

		void onAdDismissed();

		void onAdShow();

		void onError(MMAdError error);
	}

	private final Activity activity;
	private final String posId;

	public MMAdSplash(Activity activity, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	public void onCreate() {
	}

	public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(posId)) {
					listener.onError(new MMAdError(-100, "no ad for an empty position id"));
					return;
				}
				View adView = MMAd.newAdView(activity);
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAdClicked();
					}
				});
				config.getSplashContainer().addView(adView);
				listener.onAdShow();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onAdDismissed();
					}
				}, config.splashAdTimeOut);
			}
		});
	}
}
