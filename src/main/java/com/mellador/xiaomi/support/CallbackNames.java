/*
 * Holds the method names used as callback events, grouped by ad kind: show, show failure, and
 * close or remove, plus foreground and background, user closes of feed ads, SDK init results and
 * clicks. Each value is a bare method name such as onFeedShow. This is the form
 * PlatformBridge.dispatchCallback and dispatchAdCallback take as their event argument, which they
 * look up as a no-argument method or send on to the engine.
 */
package com.mellador.xiaomi.support;

public class CallbackNames {
	/**
	 * The fields are static but not final, so any code can reassign a name at runtime, and any
	 * reader after that sees the new value.
	 */
	public static String foregroundCallback = "onForeground";

	public static String backgroundCallback = "onBackground";

	/**
	 * The three user-close names, for banner, large and interstitial feeds, sit apart from the
	 * per-kind show, fail and remove groups below.
	 */
	public static String userCloseBannerFeedCallback = "onUserCloseBannerFeed";

	public static String userCloseLargeFeedCallback = "onUserCloseLargeFeed";
	public static String userCloseInterstitialFeedCallback = "onUserCloseInterstitialFeed";

	public static String templateAdShowFailedCallback = "onTemplateAdShowFailed";
	public static String templateAdShowCallback = "onTemplateAdShow";
	public static String templateAdCloseCallback = "onTemplateAdClose";

	/**
	 * Reward video has four events, with completion separate from close.
	 */
	public static String rewardVideoCompleteCallback = "onRewardVideoComplete";
	public static String rewardVideoCloseCallback = "onRewardVideoClose";
	public static String rewardVideoFailCallback = "onRewardVideoFail";
	public static String rewardVideoShowCallback = "onRewardVideoShow";

	public static String interstitialShowCallback = "onInterstitialShow";
	public static String interstitialCloseCallback = "onInterstitialClose";
	public static String interstitialShowFailCallback = "onInterstitialShowFail";

	public static String feedShowCallback = "onFeedShow";
	public static String feedShowFailCallback = "onFeedShowFail";
	public static String feedCloseCallback = "onFeedClose";

	public static String bannerShowCallback = "onBannerShow";
	public static String bannerShowFailedCallback = "onBannerShowFailed";
	public static String bannerRemoveCallback = "onBannerRemove";

	public static String bannerFeedShowCallback = "onBannerFeedShow";
	public static String bannerFeedShowFailedCallback = "onBannerFeedShowFailed";
	public static String bannerFeedRemoveCallback = "onBannerFeedRemove";

	public static String interstitialFeedShowCallback = "onInterstitialFeedShow";
	public static String interstitialFeedShowFailedCallback = "onInterstitialFeedShowFailed";
	public static String interstitialFeedRemoveCallback = "onInterstitialFeedRemove";

	public static String largeFeedShowCallback = "onLargeFeedShow";
	public static String largeFeedShowFailedCallback = "onLargeFeedShowFailed";
	public static String largeFeedRemoveCallback = "onLargeFeedRemove";

	/**
	 * SDK init reports success and failure as two separate events.
	 */
	public static String sdkInitSuccessCallback = "onSdkInitSuccess";
	public static String sdkInitFailedCallback = "onSdkInitFailed";

	public static String interstitialFeedClickCallback = "onInterstitialFeedClick";
	public static String interstitialClickCallback = "onInterstitialClick";
}
