package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Xiaomi ad SDK's ads (a plain stand-in of an ad service; see README): made for an
 * activity and a position id, loaded with an MMAdConfig and a listener. A load answers on the main
 * thread's next turn: it fails for an empty id. A shown ad is a solid view with the word AD in its
 * container; with none it covers the activity and a tap closes it. A tap reports a click.
 */
public class MMAd {

	public interface AdListener {
		void onAdLoaded(MMAd ad);

		void onAdShow();

		void onAdClicked();

		void onAdClosed();

		void onAdReward();

		void onError(MMAdError error);
	}

	protected final Activity activity;
	protected final String posId;
	protected AdListener listener;
	private View adView;

	public MMAd(Activity activity, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	public void load(MMAdConfig config, final AdListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(posId)) {
					listener.onError(new MMAdError(-100, "no ad for an empty position id"));
				} else {
					listener.onAdLoaded(MMAd.this);
				}
			}
		});
	}

	public String getTitle() {
		return "AD " + posId;
	}

	public void show(ViewGroup container) {
		final boolean fullScreen = container == null;
		adView = newAdView(activity);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClicked();
				if (fullScreen) {
					close();
				}
			}
		});
		ViewGroup parent = fullScreen ? (ViewGroup) activity.findViewById(android.R.id.content) : container;
		parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listener.onAdShow();
	}

	protected void close() {
		destroy();
		listener.onAdClosed();
	}

	public void destroy() {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}

	public static TextView newAdView(Context context) {
		TextView view = new TextView(context);
		view.setText("AD");
		view.setTextSize(24);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.rgb(255, 193, 7));
		view.setGravity(Gravity.CENTER);
		view.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		return view;
	}
}
