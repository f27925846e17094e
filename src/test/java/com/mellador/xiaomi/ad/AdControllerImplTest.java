package com.mellador.xiaomi.ad;

import static com.mellador.HostApp.idle;
import static com.mellador.HostApp.logs;
import static com.mellador.HostApp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellador.HostApp;
import com.mellador.xiaomi.R;
import com.mellador.xiaomi.XiaomiSdk;
import com.mellador.xiaomi.bean.Config;
import com.mellador.xiaomi.callback.AdSdkCallback;
import com.mellador.xiaomi.callback.XiaomiAdCallback;
import com.mellador.xiaomi.support.ConfigManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = HostApp.class)
public class AdControllerImplTest {
    private ActivityController<UnityPlayerActivity> game;

    /**
     * Each test starts from a fresh game launched with consent, so ads can be requested at once.
     */
    @Before
    public void startConsented() {
        game = HostApp.launchConsented();
    }

    /**
     * The AD views on the game activity.
     */
    private List<TextView> ads() {
        // Exact equality matters: a feed title such as AD feed-pos-1 is also a TextView but is not
        // counted as an ad.
        List<TextView> ads = new ArrayList<>();
        for (TextView view : views(game.get().findViewById(android.R.id.content), TextView.class)) {
            if (view.getText().toString().equals("AD")) {
                ads.add(view);
            }
        }
        return ads;
    }

    private View feedView() {
        // The ad sits in a container inside the feed layout, so its grandparent is the feed's
        // root, which carries the layout params and the feed_close and feed_title views.
        return (View) ads().get(0).getParent().getParent();
    }

    private static void assertSent(String... events) {
        for (String event : events) {
            // Events go to Unity as messages to xiaomiAdCallback when no XiaomiAdCallback is
            // registered; the event name doubles as the failure message.
            assertTrue(event, logs("Unity").contains("xiaomiAdCallback." + event + "()"));
        }
    }

    @Test
    public void initTellsTheAdSdkCallbackItsResult() {
        final List<String> heard = new ArrayList<>();
        XiaomiSdk.registerAdSdkCallback(new AdSdkCallback() {
            @Override
            public void onSdkInitSuccess() {
                heard.add("success");
            }

            @Override
            public void onSdkInitFailed() {
                heard.add("failed");
            }
        });
        AdControllerImpl controller = new AdControllerImpl();
        controller.init();
        HostApp.set(ConfigManager.class, ConfigManager.getInstance(), "config", new Config());
        controller.init();
        assertEquals("[success, failed]", heard.toString());
    }

    @Test
    public void bannerShowsAlongTheBottomAndGoes() {
        XiaomiSdk.showBanner();
        idle();
        // The banner's container is the ad's parent, and it is laid out along the bottom.
        View banner = (View) ads().get(0).getParent();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        XiaomiSdk.removeBanner();
        idle();
        assertTrue(ads().isEmpty());
        assertSent("onBannerShow", "onBannerRemove");
    }

    @Test
    public void rewardVideoLoadsBehindADialogAndRewardsOnClose() {
        XiaomiSdk.showRewardVideo();
        // Running one task shows the loading dialog before the queued load answer; idle then runs
        // that answer, which hides it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ads().get(0).performClick();
        assertTrue(ads().isEmpty());
        assertSent("onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose");

        game.pause().stop().destroy();
        Activity recreated = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        XiaomiSdk.showRewardVideo();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The new activity becomes UnityPlayer.currentActivity, and the dialog must be built on
        // it, not on the destroyed first game.
        assertSame(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void fullScreenVideoCoversTheGameUntilTapped() {
        XiaomiSdk.showFullScreen("fullscreen-pos-2");
        idle();
        // Being added straight to the content view shows the ad was given no container and covers
        // the game.
        assertEquals(game.get().findViewById(android.R.id.content), ads().get(0).getParent());
        ads().get(0).performClick();
        assertTrue(ads().isEmpty());
        assertSent("onInterstitialShow", "onInterstitialClick", "onInterstitialClose");
    }

    @Test
    public void interstitialFeedSitsWhereAskedAndClosesOrGoes() {
        XiaomiSdk.showInterstitialFeed(0, 300, 200, 10, 20);
        idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) feedView().getLayoutParams();
        // Traced from the call: width 300 and height 200, with margin 10 on the right and 20 at
        // the top.
        assertEquals("300x200 right 10 top 20", params.width + "x" + params.height + " right " + params.rightMargin + " top " + params.topMargin);
        // With no id given, the title comes from MMAd.getTitle for the configured position
        // feed-pos-1.
        assertEquals("AD feed-pos-1", ((TextView) feedView().findViewById(R.id.feed_title)).getText());
        ads().get(0).performClick();
        // The ad click reports a click, and the close button reports a user close and removes the
        // feed.
        feedView().findViewById(R.id.feed_close).performClick();
        assertTrue(ads().isEmpty());
        XiaomiSdk.showInterstitialFeed("feed-pos-2", 0, 300, 200, 10, 20);
        idle();
        XiaomiSdk.removeInterstitialFeed();
        idle();
        assertTrue(ads().isEmpty());
        assertSent("onInterstitialFeedShow", "onInterstitialFeedClick", "onUserCloseInterstitialFeed", "onInterstitialFeedRemove");
    }

    @Test
    public void largeFeedShowsCentredInPortraitAndGoes() {
        XiaomiSdk.showLargeFeed(600, 300, 40);
        idle();
        // In portrait the large feed is pinned to the top and centred across.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) feedView().getLayoutParams()).gravity);
        XiaomiSdk.removeLargePicFeed();
        idle();
        assertTrue(ads().isEmpty());
        assertSent("onLargeFeedShow", "onLargeFeedRemove");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeRefusesLargeFeedAndBannerFeedStyle2() {
        XiaomiSdk.showLargeFeed(600, 300, 40);
        XiaomiSdk.showBannerFeed(2, 600, 150, 0);
        idle();
        // Both refused requests show the same toast, hence a count of 2, and neither adds an ad;
        // banner feed style 1 is still allowed in landscape.
        assertEquals("横屏不支持该样式", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ads().isEmpty());
        XiaomiSdk.showBannerFeed(1, 600, 150, 0);
        idle();
        feedView().findViewById(R.id.feed_close).performClick();
        XiaomiSdk.removeBannerFeed();
        idle();
        assertSent("onBannerFeedShow", "onUserCloseBannerFeed", "onBannerFeedRemove");
    }

    @Test
    public void loadFeedShowsAlongTheBottomUntilClosed() {
        XiaomiSdk.loadFeed("");
        idle();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) feedView().getLayoutParams()).gravity);
        feedView().findViewById(R.id.feed_close).performClick();
        assertTrue(ads().isEmpty());
        assertSent("onFeedShow", "onFeedClose");
    }

    @Test
    public void splashShowsInPortraitUntilItsTimeOut() {
        XiaomiSdk.loadAndShowSplash();
        idle();
        SplashActivity splash = HostApp.next(game.get(), SplashActivity.class).get();
        assertEquals("splash-pos-1", splash.getIntent().getStringExtra("POS_ID_KEY"));
        // The second idle runs the splash's queued load, which puts one AD view into
        // splash_container.
        idle();
        assertEquals(1, views(splash.findViewById(R.id.splash_container), TextView.class).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void splashOfALandscapeGameIsTheLandscapeOne() {
        XiaomiSdk.loadAndShowSplash("splash-pos-2", 100);
        // The test idles for the 100 ms passed as the second argument before it expects the
        // landscape splash activity to have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity splash = HostApp.next(game.get(), SplashHorActivity.class).get();
        assertEquals("splash-pos-2", splash.getIntent().getStringExtra("POS_ID_KEY"));
    }

    @Test
    public void templateAdShowsAfterItsDelayAndGoes() {
        XiaomiSdk.showTemplateAd(500);
        // At 499 ms nothing shows; the last millisecond lets the delayed request run, and idle
        // then runs its load answer, so one ad appears at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(ads().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertEquals(1, ads().size());
        XiaomiSdk.removeTemplateAd();
        idle();
        assertTrue(ads().isEmpty());
        assertSent("onTemplateAdShow", "onTemplateAdClose");
    }

    @Test
    public void eventsGoToARegisteredCallbackAndStatisticsToTheStatModule() {
        final List<String> heard = new ArrayList<>();
        XiaomiSdk.registerXiaomiAdCallback(new XiaomiAdCallback() {
            @Override
            public void onBannerShow() {
                heard.add("show");
            }
        });
        XiaomiSdk.showBanner("my-banner");
        idle();
        ads().get(0).performClick();
        // Pausing makes StatSdk send the kept events, which logs each as sent, then the event, its
        // label and its parameters.
        game.pause();
        assertEquals("[show]", heard.toString());
        // The registered callback takes every event, so even the click, which it ignores, does not
        // reach Unity.
        assertFalse(logs("Unity").contains("xiaomiAdCallback"));
        String sent = logs("StatSdk");
        for (String action : new String[]{"ad_request_all 广告触发", "ad_request 广告请求", "ad_fill 广告填充", "ad_impression 广告展示", "ad_click 广告点击"}) {
            assertTrue(action, sent.contains("sent " + action + " {posId=my-banner, adType=banner}"));
        }
    }

    @Test
    public void withNoPositionIdEachKindSendsItsFailEvent() {
        HostApp.set(ConfigManager.class, ConfigManager.getInstance(), "config", new Config());
        XiaomiSdk.showBanner();
        XiaomiSdk.showRewardVideo();
        XiaomiSdk.showFullScreen();
        XiaomiSdk.loadFeed("");
        XiaomiSdk.showInterstitialFeed(0, 300, 200, 0, 0);
        XiaomiSdk.showLargeFeed(600, 300, 0);
        XiaomiSdk.showBannerFeed(1, 600, 150, 0);
        XiaomiSdk.showTemplateAd();
        idle();
        assertTrue(ads().isEmpty());
        // A latest dialog must exist here, so the reward video's loading dialog appeared and was
        // hidden again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSent("onBannerShowFailed", "onRewardVideoFail", "onInterstitialShowFail", "onFeedShowFail",
                "onInterstitialFeedShowFailed", "onLargeFeedShowFailed", "onBannerFeedShowFailed", "onTemplateAdShowFailed");
    }
}
