/*
 * Static facade over one ad controller. Every field is static and shared by all callers. init
 * builds AdControllerImpl once and calls its init. Until then, every show, load and remove call
 * does nothing, because each checks adManager for null. Overloads without a position pass "" and
 * overloads without a delay or timeout pass 0. The large-picture feed, and the banner feed of type
 * 2, are refused in landscape with a toast. The class also keeps three single-slot callbacks:
 * register overwrites a slot, unregister clears it, and the getters read it. XiaomiApplication
 * reads the app status callback on each foreground or background change.
 */
package com.mellador.xiaomi;

import android.content.res.Configuration;
import android.widget.Toast;

import com.mellador.xiaomi.ad.AdBridge;
import com.mellador.xiaomi.ad.AdControllerImpl;
import com.mellador.xiaomi.support.PlatformBridge;
import com.mellador.xiaomi.callback.AdSdkCallback;
import com.mellador.xiaomi.callback.AppStatusCallback;
import com.mellador.xiaomi.callback.XiaomiAdCallback;

public class XiaomiSdk {
    /**
     * Read and written only inside the synchronized init, so only one caller gets past the check.
     */
    private static boolean initialized = false;
    private static boolean debugMode = false;
    //广告对象
    private static AdBridge adManager;
    //广告回调
    private static XiaomiAdCallback xiaomiAdCallback;
    //app状态回调
    private static AppStatusCallback appStatusCallback;
    //广告sdk回调
    private static AdSdkCallback adSdkCallback;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * Synchronized so two concurrent calls cannot both build and init the controller.
     */
    public synchronized static void init() {
        if (initialized) {
            return;
        }
        // adManager is assigned only here. If adManager.init throws, initialized stays false, and
        // the next call reuses the same controller and retries its init.
        if (adManager == null) {
            adManager = new AdControllerImpl();
        }
        adManager.init();
        initialized = true;
    }

    /**
     * Before init these calls are silent no-ops; nothing is queued for later.
     */
    public static void showFullScreen() {
        if (adManager != null) {
            adManager.showAd(AdControllerImpl.AdEventType.fullScreenVideo);
        }
    }

    public static void showFullScreen(String posId) {
        if (adManager != null) {
            adManager.showAdForPos(AdControllerImpl.AdEventType.fullScreenVideo, posId);
        }
    }

    public static void showRewardVideo() {
        if (adManager != null) {
            adManager.showAd(AdControllerImpl.AdEventType.rewardVideo);
        }
    }

    public static void showRewardVideo(String posId) {
        if (adManager != null) {
            adManager.showAdForPos(AdControllerImpl.AdEventType.rewardVideo, posId);
        }
    }

    public static void showBanner() {
        if (adManager != null) {
            adManager.showAd(AdControllerImpl.AdEventType.banner);
        }
    }

    public static void showBanner(String posId) {
        if (adManager != null) {
            adManager.showAdForPos(AdControllerImpl.AdEventType.banner, posId);
        }
    }

    /**
     * Delegates with "" as the position, as the other no-position overloads do.
     */
    public static void removeBanner() {
        removeBanner("");
    }

    public static void removeBanner(String posId) {
        if (adManager != null) {
            adManager.removeBanner(posId);
        }
    }

    /**
     * The no-posId overload passes "" as the position. The layout values are handed through to
     * showFeedAtRight unchanged.
     */
    public static void showInterstitialFeed(int dir, int width, int height, int right, int top) {
        if (adManager != null) {
            adManager.showFeedAtRight("", AdControllerImpl.AdEventBuilder.interstitial, dir, width, height, right, top);
        }
    }

    public static void showLargeFeed(int width, int height, int top) {
        // When no activity is on top, the check is false and the ad request goes ahead. In
        // landscape the method returns before reaching adManager.
        if (PlatformBridge.peekActivity() != null && PlatformBridge.peekActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The toast is posted with runOnUiThread because this method may be called off the
            // main thread. The runnable looks up the top activity again when it runs.
            PlatformBridge.peekActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformBridge.peekActivity(), "横屏不支持该样式", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (adManager != null) {
            // The large-picture feed always passes 0 in the type slot, unlike showBannerFeed,
            // which passes the caller's type.
            adManager.showFeed("", AdControllerImpl.AdEventBuilder.largePic, 0, width, height, top);
        }
    }

    public static void showBannerFeed(int type, int width, int height, int top) {
        // In landscape only banner type 2 is refused. Other types still go to showFeed.
        if (PlatformBridge.peekActivity() != null && PlatformBridge.peekActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && type == 2) {
            PlatformBridge.peekActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformBridge.peekActivity(), "横屏不支持该样式", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (adManager != null) {
            // For example, type 1 in landscape, or type 2 in portrait, both reach showFeed with
            // the type passed through as given.
            adManager.showFeed("", AdControllerImpl.AdEventBuilder.banner, type, width, height, top);
        }
    }

    /**
     * Same as the no-position overload, but with the caller's posId in place of "".
     */
    public static void showInterstitialFeed(String posId, int dir, int width, int height, int right, int top) {
        if (adManager != null) {
            adManager.showFeedAtRight(posId, AdControllerImpl.AdEventBuilder.interstitial, dir, width, height, right, top);
        }
    }

    public static void showLargeFeed(String posId, int width, int height, int top) {
        // Same landscape refusal as the no-position overload; only the position passed to showFeed
        // differs.
        if (PlatformBridge.peekActivity() != null && PlatformBridge.peekActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PlatformBridge.peekActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformBridge.peekActivity(), "横屏不支持该样式", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (adManager != null) {
            adManager.showFeed(posId, AdControllerImpl.AdEventBuilder.largePic, 0, width, height, top);
        }
    }

    public static void showBannerFeed(String posId, int type, int width, int height, int top) {
        // Same rule as the other banner-feed overload: only type 2 in landscape is refused.
        if (PlatformBridge.peekActivity() != null && PlatformBridge.peekActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && type == 2) {
            PlatformBridge.peekActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlatformBridge.peekActivity(), "横屏不支持该样式", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (adManager != null) {
            adManager.showFeed(posId, AdControllerImpl.AdEventBuilder.banner, type, width, height, top);
        }
    }

    public static void removeInterstitialFeed(String posId) {
        if (adManager != null) {
            // removeFeed takes the style first and the position second, the reverse of showFeed's
            // order.
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.interstitial, posId);
        }
    }

    public static void removeLargePicFeed(String posId) {
        if (adManager != null) {
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.largePic, posId);
        }
    }

    public static void removeBannerFeed(String posId) {
        if (adManager != null) {
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.banner, posId);
        }
    }

    /**
     * The no-position remove overloads pass "", the same position the no-position show overloads
     * use.
     */
    public static void removeInterstitialFeed() {
        if (adManager != null) {
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.interstitial, "");
        }
    }

    public static void removeLargePicFeed() {
        if (adManager != null) {
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.largePic, "");
        }
    }

    public static void removeBannerFeed() {
        if (adManager != null) {
            adManager.removeFeed(AdControllerImpl.AdEventBuilder.banner, "");
        }
    }

    public static void registerXiaomiAdCallback(XiaomiAdCallback callback) {
        // A single slot: a later registration replaces the earlier one.
        XiaomiSdk.xiaomiAdCallback = callback;
    }

    public static void unregisterXiaomiAdCallback() {
        XiaomiSdk.xiaomiAdCallback = null;
    }

    /**
     * Returns null before any registration or after unregistering, so callers must handle null.
     */
    public static XiaomiAdCallback getXiaomiAdCallback() {
        return xiaomiAdCallback;
    }

    public static void loadFeed(String posId) {
        if (adManager != null) {
            // Loads only, using AdEventType.feed, while the showFeed calls take an AdEventBuilder
            // style.
            adManager.loadFeedForPos(AdControllerImpl.AdEventType.feed, posId);
        }
    }

    /**
     * Every splash overload ends here. A missing posId becomes "" and a missing timeout becomes 0,
     * both passed to showSplash as they are.
     */
    public static void loadAndShowSplash(String posId, int timeout) {
        if (adManager != null) {
            adManager.showSplash(posId, timeout);
        }
    }

    public static void loadAndShowSplash() {
        // For example, loadAndShowSplash() becomes loadAndShowSplash("", 0).
        loadAndShowSplash("", 0);
    }

    public static void loadAndShowSplash(String posId) {
        loadAndShowSplash(posId, 0);
    }

    public static void loadAndShowSplash(int timeout) {
        loadAndShowSplash("", timeout);
    }

    public static void showTemplateAd() {
        // The template overloads default the same way: no position gives "", and no delay gives 0.
        showTemplateAd("", 0);
    }

    public static void showTemplateAd(int delay) {
        showTemplateAd("", delay);
    }

    public static void showTemplateAd(String posId) {
        showTemplateAd(posId, 0);
    }

    public static void showTemplateAd(String posId, int delay) {
        if (adManager != null) {
            adManager.showTemplateAd(posId, delay);
        }
    }

    public static void removeTemplateAd() {
        // Passes "", matching the position that showTemplateAd() uses.
        removeTemplateAd("");
    }

    public static void removeTemplateAd(String posId) {
        if (adManager != null) {
            adManager.removeTemplateAd(posId);
        }
    }

    /**
     * app状态回调
     */
    public static void registerAppStatusCallback(AppStatusCallback callback) {
        // XiaomiApplication reads this slot on each start or stop. Transitions before registration
        // therefore pass null, or whatever was registered at that moment.
        appStatusCallback = callback;
    }

    public static void unregisterAppStatusCallback() {
        appStatusCallback = null;
    }

    public static AppStatusCallback getAppStatusCallback() {
        return appStatusCallback;
    }

    /**
     * 广告sdk回调
     */
    public static void registerAdSdkCallback(AdSdkCallback callback) {
        // A single slot, overwritten by each call and read back only through getAdSdkCallback.
        adSdkCallback = callback;
    }

    public static void unregisterAdSdkCallback() {
        adSdkCallback = null;
    }

    public static AdSdkCallback getAdSdkCallback() {
        return adSdkCallback;
    }
}
