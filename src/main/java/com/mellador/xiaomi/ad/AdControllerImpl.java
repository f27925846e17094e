/*
 * Drives Xiaomi mediation ads on the game's current activity. Each show call resolves a position
 * id through requested(), then, like the remove calls, hands a GameTask to onGameUiThread, which
 * posts it to the main looper with the activity and its content FrameLayout. Tasks add or remove
 * views there and call load(), which creates the MMAd, reports request, fill, impression and
 * click, and turns the SDK listener's calls into the event names it was given. The views this
 * class owns (banner, bottom feed, template, one per feed builder) are replaced on each show and
 * taken down in release().
 */
package com.mellador.xiaomi.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellador.xiaomi.R;
import com.mellador.xiaomi.XiaomiSdk;
import com.mellador.xiaomi.support.AdStatReporter;
import com.mellador.xiaomi.support.CallbackNames;
import com.mellador.xiaomi.support.ConfigManager;
import com.mellador.xiaomi.support.LoadingDialog;
import com.mellador.xiaomi.support.Logger;
import com.mellador.xiaomi.support.PlatformBridge;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSdk;
import com.xiaomi.ad.mediation.MMRewardVideoAd;

import java.util.EnumMap;

/**
 * Xiaomi's ads on the game activity. The engine calls from its own thread, so views change on the
 * main thread. An empty position id means the first one of the config; events go to the game
 * through PlatformBridge, statistics through report().
 */
public class AdControllerImpl implements AdBridge {
	private static final String TAG = "AdController";

	public enum AdEventType {
		banner,
		rewardVideo,
		fullScreenVideo,
		feed,
		splash,
		templateAd
	}

	/**
	 * The three feed views.
	 */
	public enum AdEventBuilder {
		interstitial,
		largePic,
		banner
	}

	/**
	 * Work on the game activity and its content FrameLayout.
	 */
	private interface GameTask {
		void run(Activity activity, FrameLayout content);
	}

	/**
	 * Main-looper handler; every view change in this class is posted through it by onGameUiThread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One live view per feed kind; showing a kind again takes its previous view down first.
	 */
	private final EnumMap<AdEventBuilder, View> feedViews = new EnumMap<>(AdEventBuilder.class);
	private View bannerView;
	private View bottomFeedView;
	private View templateView;
	/**
	 * Held so that release() can destroy it; each reward or full-screen request replaces it.
	 */
	private MMAd fullScreenAd;

	public static void report(AdStatReporter.AdActionType actionType, String posId, AdEventType eventType) {
		// Every statistics event carries the position id and the enum's name as adType, e.g.
		// adType=banner.
		new AdStatReporter.EventBuilder(actionType).addParam("posId", posId).addParam("adType", eventType.name()).build().sendEvent();
	}

	@Override
	public void init() {
		ConfigManager config = ConfigManager.getInstance();
		// Initialization results reach the game through dispatchCallback, not through the ad
		// events that dispatch() sends.
		MMAdSdk.init(PlatformBridge.getAppContext(), config.getAppId(), config.getAppName(), XiaomiSdk.isDebug(), new MMAdSdk.InitListener() {
			@Override
			public void onSuccess() {
				PlatformBridge.dispatchCallback("AdSdkCallback", XiaomiSdk.getAdSdkCallback(), "adSdkCallback", CallbackNames.sdkInitSuccessCallback);
			}

			@Override
			public void onFailed(MMAdError error) {
				Logger.log(TAG, "init error:" + error.errorCode + ", msg:" + error.errorMessage);
				PlatformBridge.dispatchCallback("AdSdkCallback", XiaomiSdk.getAdSdkCallback(), "adSdkCallback", CallbackNames.sdkInitFailedCallback);
			}
		});
	}

	/**
	 * Shows a reward video, a full-screen video or a banner.
	 */
	@Override
	public void showAd(AdEventType eventType) {
		showAdForPos(eventType, "");
	}

	@Override
	public void showAdForPos(final AdEventType eventType, String posId) {
		// Resolved and reported before any thread hop, so the request is counted even when no game
		// activity is there.
		final String id = requested(eventType, posId);
		switch (eventType) {
			case rewardVideo:
				onGameUiThread(0, CallbackNames.rewardVideoFailCallback, new GameTask() {
					@Override
					public void run(Activity activity, FrameLayout content) {
						// Only reward videos show the loading dialog; load() dismisses it on both
						// load and error.
						LoadingDialog.getInstance().show();
						// The reward video sends no click event; the full-screen video below sends
						// no reward event.
						fullScreenAd = load(activity, eventType, id, null, CallbackNames.rewardVideoShowCallback, CallbackNames.rewardVideoFailCallback,
								CallbackNames.rewardVideoCloseCallback, null, CallbackNames.rewardVideoCompleteCallback);
					}
				});
				break;
			case fullScreenVideo:
				onGameUiThread(0, CallbackNames.interstitialShowFailCallback, new GameTask() {
					@Override
					public void run(Activity activity, FrameLayout content) {
						fullScreenAd = load(activity, eventType, id, null, CallbackNames.interstitialShowCallback, CallbackNames.interstitialShowFailCallback,
								CallbackNames.interstitialCloseCallback, CallbackNames.interstitialClickCallback, null);
					}
				});
				break;
			case banner:
				onGameUiThread(0, CallbackNames.bannerShowFailedCallback, new GameTask() {
					@Override
					public void run(Activity activity, FrameLayout content) {
						// The old banner container is taken down before a new one is added, so
						// only one banner at a time sits in the content.
						removeView(bannerView);
						bannerView = addContainer(activity, content, Gravity.BOTTOM);
						load(activity, eventType, id, bannerView, CallbackNames.bannerShowCallback, CallbackNames.bannerShowFailedCallback, null, null, null);
					}
				});
				break;
			default:
				// Feed, splash and template kinds have their own entry points; here they are only
				// logged, and no fail event is sent.
				Logger.log(TAG, "not shown this way: " + eventType);
		}
	}

	/**
	 * Removes the banner.
	 */
	@Override
	public void removeBanner(String posId) {
		onGameUiThread(0, null, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				removeView(bannerView);
				// The remove event goes out even when no banner was shown.
				bannerView = null;
				dispatch(CallbackNames.bannerRemoveCallback);
			}
		});
	}

	/**
	 * Shows a feed ad in the feed view along the bottom.
	 */
	@Override
	public void loadFeed(AdEventType eventType) {
		loadFeedForPos(eventType, "");
	}

	@Override
	public void loadFeedForPos(AdEventType eventType, String posId) {
		final String id = requested(AdEventType.feed, posId);
		onGameUiThread(0, CallbackNames.feedShowFailCallback, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				removeView(bottomFeedView);
				// Full width, content height, pinned to the bottom of the content FrameLayout.
				bottomFeedView = addFeedView(activity, content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), CallbackNames.feedCloseCallback);
				load(activity, AdEventType.feed, id, bottomFeedView, CallbackNames.feedShowCallback, CallbackNames.feedShowFailCallback, null, null, null);
			}
		});
	}

	/**
	 * Shows a large-picture or banner feed view of width x height px, centred, top px from the top.
	 */
	@Override
	public void showFeed(String posId, AdEventBuilder builder, int style, int width, int height, int top) {
		// TOP with CENTER_HORIZONTAL centres the view across; topMargin then offsets it down, e.g.
		// top=100 puts it 100 px below the top.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = top;
		showFeedView(posId, builder, params);
	}

	/**
	 * Shows an interstitial feed view of width x height px, right px from the right, top px from the
	 * top.
	 */
	@Override
	public void showFeedAtRight(String posId, AdEventBuilder builder, int dir, int width, int height, int right, int top) {
		// RIGHT gravity makes rightMargin count from the right edge, e.g. right=20, top=50 puts
		// the view's corner 20 px in and 50 px down.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
		params.rightMargin = right;
		params.topMargin = top;
		showFeedView(posId, builder, params);
	}

	private void showFeedView(String posId, final AdEventBuilder builder, final FrameLayout.LayoutParams params) {
		final String id = requested(AdEventType.feed, posId);
		// The array holds show, fail, user-close, click, remove; entries 0 to 3 go to load() and
		// addFeedView, entry 4 is sent by removeFeedFlagged.
		final String[] events = feedEvents(builder);
		onGameUiThread(0, events[1], new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				// Replacing per builder keeps one view per kind; the other kinds' views stay up.
				removeView(feedViews.get(builder));
				View feedView = addFeedView(activity, content, params, events[2]);
				feedViews.put(builder, feedView);
				load(activity, AdEventType.feed, id, feedView, events[0], events[1], null, events[3], null);
			}
		});
	}

	/**
	 * Removes a feed view.
	 */
	@Override
	public void removeFeed(AdEventBuilder builder, String posId) {
		removeFeedFlagged(builder, posId, false);
	}

	@Override
	public void removeFeedFlagged(final AdEventBuilder builder, String posId, boolean isLogEvent) {
		if (isLogEvent) {
			Logger.log(TAG, "remove " + builder + " feed " + posId);
		}
		onGameUiThread(0, null, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				// remove() both drops the map entry and returns the view to take off screen; the
				// remove event goes out even when none was shown.
				removeView(feedViews.remove(builder));
				dispatch(feedEvents(builder)[4]);
			}
		});
	}

	/**
	 * Shows the splash after delay ms, in the activity that suits the game's orientation.
	 */
	@Override
	public void showSplash(String posId, int delay) {
		final String id = requested(AdEventType.splash, posId);
		// No fail event here: without a game activity the splash is simply not shown.
		onGameUiThread(delay, null, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				// The orientation is read when the task runs, after the delay, not when the splash
				// was requested.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					activity.startActivity(SplashHorActivity.createIntent(activity, id));
				} else {
					activity.startActivity(SplashActivity.createIntent(activity, id));
				}
			}
		});
	}

	/**
	 * Shows a template ad after delay ms.
	 */
	@Override
	public void showTemplateAd(String posId, int delay) {
		final String id = requested(AdEventType.templateAd, posId);
		onGameUiThread(delay, CallbackNames.templateAdShowFailedCallback, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				removeView(templateView);
				templateView = addContainer(activity, content, Gravity.CENTER);
				load(activity, AdEventType.templateAd, id, templateView, CallbackNames.templateAdShowCallback,
						CallbackNames.templateAdShowFailedCallback, null, null, null);
			}
		});
	}

	/**
	 * Removes the template ad.
	 */
	@Override
	public void removeTemplateAd(String posId) {
		onGameUiThread(0, null, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				removeView(templateView);
				templateView = null;
				dispatch(CallbackNames.templateAdCloseCallback);
			}
		});
	}

	@Override
	public void release() {
		// Nothing is dispatched, and without a game activity no view is taken down.
		onGameUiThread(0, null, new GameTask() {
			@Override
			public void run(Activity activity, FrameLayout content) {
				removeView(bannerView);
				removeView(bottomFeedView);
				removeView(templateView);
				for (View feedView : feedViews.values()) {
					removeView(feedView);
				}
				// Cleared so a later show of any feed kind finds no old entry.
				feedViews.clear();
				if (fullScreenAd != null) {
					fullScreenAd.destroy();
				}
			}
		});
	}

	/**
	 * The position id to use, the first of the config's ids for the type when none is given; the
	 * game's request is counted.
	 */
	private static String requested(AdEventType type, String posId) {
		String[] ids = ConfigManager.getInstance().getPosIds(type);
		// A non-empty posId is kept as given; e.g. "" with config ids {a, b} gives a, and "" with
		// no ids stays "".
		String id = !TextUtils.isEmpty(posId) || ids == null || ids.length == 0 ? posId : ids[0];
		// AdRequestAll counts the game's request; load() counts AdRequest separately once the SDK
		// is actually asked.
		report(AdStatReporter.AdActionType.AdRequestAll, id, type);
		return id;
	}

	/**
	 * Runs the task on the main thread after delay ms; without a game activity, failEvent goes out.
	 */
	private void onGameUiThread(long delay, String failEvent, final GameTask task) {
		final Activity activity = PlatformBridge.getCurrentActivity();
		// The activity is taken now, on the calling thread; the task later uses this same instance
		// even if another becomes current during the delay.
		if (activity == null) {
			Logger.log(TAG, "no game activity");
			dispatch(failEvent);
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The content container of the window; ad views added to it lie over the game's
				// own layout.
				task.run(activity, (FrameLayout) activity.findViewById(android.R.id.content));
			}
		}, delay);
	}

	/**
	 * Loads an ad and shows it in holder (a feed view's image, else holder itself), or over the
	 * whole activity without one. The events are show, fail, close, click and reward; null where
	 * the kind sends none.
	 */
	private MMAd load(Activity activity, final AdEventType type, final String posId, final View holder, final String... events) {
		// Only reward videos get the MMRewardVideoAd subtype; every other kind uses plain MMAd.
		MMAd ad = type == AdEventType.rewardVideo ? new MMRewardVideoAd(activity, posId) : new MMAd(activity, posId);
		report(AdStatReporter.AdActionType.AdRequest, posId, type);
		ad.load(new MMAdConfig(), new MMAd.AdListener() {
			@Override
			public void onAdLoaded(MMAd ad) {
				if (type == AdEventType.rewardVideo) {
					LoadingDialog.getInstance().dismiss();
				}
				report(AdStatReporter.AdActionType.AdFill, posId, type);
				ViewGroup container = null;
				if (holder != null) {
					// A feed view supplies a title and an image slot; a plain container has
					// neither, so the ad goes into the holder itself.
					TextView title = (TextView) holder.findViewById(R.id.feed_title);
					if (title != null) {
						title.setText(ad.getTitle());
					}
					View image = holder.findViewById(R.id.feed_image);
					container = (ViewGroup) (image != null ? image : holder);
				}
				// container stays null for full-screen and reward ads, which are loaded with no
				// holder.
				ad.show(container);
			}

			@Override
			public void onAdShow() {
				report(AdStatReporter.AdActionType.AdImpression, posId, type);
				dispatch(events[0]);
			}

			@Override
			public void onAdClicked() {
				report(AdStatReporter.AdActionType.AdClick, posId, type);
				// events[3] is null for kinds without a click event, and dispatch() drops null.
				dispatch(events[3]);
			}

			@Override
			public void onAdClosed() {
				dispatch(events[2]);
			}

			@Override
			public void onAdReward() {
				dispatch(events[4]);
			}

			@Override
			public void onError(MMAdError error) {
				if (type == AdEventType.rewardVideo) {
					LoadingDialog.getInstance().dismiss();
				}
				Logger.log(TAG, type + " error:" + error.errorCode + ", msg:" + error.errorMessage);
				// The empty placeholder is taken off the screen on failure; with no holder this
				// does nothing.
				removeView(holder);
				dispatch(events[1]);
			}
		});
		return ad;
	}

	/**
	 * A feed view (the ad's image, its title, a close button) in the content; closing it sends
	 * closeEvent.
	 */
	private View addFeedView(Activity activity, FrameLayout content, FrameLayout.LayoutParams params, final String closeEvent) {
		// Inflating against content with attach false gives layout params of content's type
		// without adding the view; addView below adds it with the given params.
		final View feedView = LayoutInflater.from(activity).inflate(R.layout.feed_ad, content, false);
		feedView.findViewById(R.id.feed_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing detaches the view at once; the next show of the same kind then finds it
				// without a parent, and removeView skips it.
				removeView(feedView);
				dispatch(closeEvent);
			}
		});
		content.addView(feedView, params);
		return feedView;
	}

	private static View addContainer(Activity activity, FrameLayout content, int gravity) {
		FrameLayout container = new FrameLayout(activity);
		// Width fills the content and height wraps the ad; gravity places it, e.g. BOTTOM for
		// banners, CENTER for template ads.
		content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return container;
	}

	/**
	 * Show, fail, user-close, click and remove events of a feed view.
	 */
	private static String[] feedEvents(AdEventBuilder builder) {
		switch (builder) {
			case interstitial:
				return new String[]{CallbackNames.interstitialFeedShowCallback, CallbackNames.interstitialFeedShowFailedCallback,
						CallbackNames.userCloseInterstitialFeedCallback, CallbackNames.interstitialFeedClickCallback,
						CallbackNames.interstitialFeedRemoveCallback};
			case largePic:
				return new String[]{CallbackNames.largeFeedShowCallback, CallbackNames.largeFeedShowFailedCallback,
						CallbackNames.userCloseLargeFeedCallback, null, CallbackNames.largeFeedRemoveCallback};
			// default serves banner; of the three, only interstitial has a click event.
			default:
				return new String[]{CallbackNames.bannerFeedShowCallback, CallbackNames.bannerFeedShowFailedCallback,
						CallbackNames.userCloseBannerFeedCallback, null, CallbackNames.bannerFeedRemoveCallback};
		}
	}

	private static void removeView(View view) {
		// Null views and views already detached are skipped, so callers may take the same view
		// down twice.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	private static void dispatch(String event) {
		// Null marks an event a kind does not send; it never reaches the bridge.
		if (event != null) {
			PlatformBridge.dispatchAdCallback(event);
		}
	}
}
