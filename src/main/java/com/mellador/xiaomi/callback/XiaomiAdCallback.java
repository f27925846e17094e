/*
 * Gives every ad event an empty hook, so a game subclass overrides only the events it reacts to
 * and the rest do nothing when called. The hooks fall into families by ad format: banner, banner
 * feed, large feed, interstitial feed, plain feed, interstitial, reward video and template. Each
 * family has show, failure and close or remove hooks; reward video adds a completion hook and two
 * families add a click hook.
 */
package com.mellador.xiaomi.callback;

/**
 * Every ad event; methods are empty, a game overrides those it needs. Called by name, so each
 * matches a CallbackNames value.
 */
public class XiaomiAdCallback {

	/**
	 * These three close hooks and the Remove hooks further down are separate methods for the same
	 * three feed kinds, so overriding one does not cover the other.
	 */
	public void onUserCloseBannerFeed() {
	}

	public void onUserCloseLargeFeed() {
	}

	public void onUserCloseInterstitialFeed() {
	}

	public void onTemplateAdShowFailed() {
	}

	public void onTemplateAdShow() {
	}

	public void onTemplateAdClose() {
	}

	public void onRewardVideoComplete() {
	}

	public void onRewardVideoClose() {
	}

	public void onRewardVideoFail() {
	}

	public void onRewardVideoShow() {
	}

	public void onInterstitialShow() {
	}

	public void onInterstitialClose() {
	}

	public void onInterstitialShowFail() {
	}

	public void onFeedShow() {
	}

	public void onFeedShowFail() {
	}

	public void onFeedClose() {
	}

	public void onBannerShow() {
	}

	public void onBannerShowFailed() {
	}

	public void onBannerRemove() {
	}

	public void onBannerFeedShow() {
	}

	public void onBannerFeedShowFailed() {
	}

	public void onBannerFeedRemove() {
	}

	public void onInterstitialFeedShow() {
	}

	public void onInterstitialFeedShowFailed() {
	}

	public void onInterstitialFeedRemove() {
	}

	public void onLargeFeedShow() {
	}

	public void onLargeFeedShowFailed() {
	}

	public void onLargeFeedRemove() {
	}

	public void onInterstitialFeedClick() {
	}

	public void onInterstitialClick() {
	}
}
