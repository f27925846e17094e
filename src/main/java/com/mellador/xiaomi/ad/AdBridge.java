package com.mellador.xiaomi.ad;

/**
 * Engine-facing ad operations; events name ad kinds and positions are given in pixels.
 */
public interface AdBridge {

    void init();

    void loadAd(String event);

    /**
     * Like loadAd, with an extra delay argument.
     */
    void loadAdWithTimeout(String event,int delay);

    void showAd(String event,AdControllerImpl.AdEventBuilder builder,int showX,int showY,int showW,int showH);
    /**
     * Same as showAd with an extra layout width.
     */
    void showAdWithLayout(String event,AdControllerImpl.AdEventBuilder builder,int showX,int showY,int showW,int showH,int layoutW);
    void closeAd(String event);
    void closeAdWithDelay(String event,int delay);

    void reportAction(AdControllerImpl.AdEventType eventType);
    void reportActionForPos(AdControllerImpl.AdEventType eventType,String posId);
    void reportActionOnly(AdControllerImpl.AdEventType eventType);
    void reportActionOnlyForPos(AdControllerImpl.AdEventType eventType,String posId);
    /**
     * The flagged variant adds a switch for also logging the event.
     */
    void reportEvent(AdControllerImpl.AdEventBuilder builder,String location);
    void reportEventFlagged(AdControllerImpl.AdEventBuilder builder,String location,boolean isLogEvent);

    void release();
}
