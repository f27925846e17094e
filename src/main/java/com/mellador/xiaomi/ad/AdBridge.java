package com.mellador.xiaomi.ad;

/**
 * Engine-facing ad operations; sizes and margins are given in pixels.
 */
public interface AdBridge {

    void init();

    void removeBanner(String posId);

    /**
     * Shows the splash after the delay.
     */
    void showSplash(String posId,int delay);

    void showFeed(String posId,AdControllerImpl.AdEventBuilder builder,int style,int width,int height,int top);
    /**
     * Like showFeed, placed by its right and top margins.
     */
    void showFeedAtRight(String posId,AdControllerImpl.AdEventBuilder builder,int dir,int width,int height,int right,int top);
    void removeTemplateAd(String posId);
    void showTemplateAd(String posId,int delay);

    void loadFeed(AdControllerImpl.AdEventType eventType);
    void loadFeedForPos(AdControllerImpl.AdEventType eventType,String posId);
    void showAd(AdControllerImpl.AdEventType eventType);
    void showAdForPos(AdControllerImpl.AdEventType eventType,String posId);
    /**
     * The flagged variant adds a switch for also logging the event.
     */
    void removeFeed(AdControllerImpl.AdEventBuilder builder,String posId);
    void removeFeedFlagged(AdControllerImpl.AdEventBuilder builder,String posId,boolean isLogEvent);

    void release();
}
