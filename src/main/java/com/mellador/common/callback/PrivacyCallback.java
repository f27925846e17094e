package com.mellador.common.callback;

/**
 * Told once the player has agreed to the privacy terms (and, where the config turns it on, has
 * registered with a real name). Registered through CommonSdk.registerCallback.
 */
public interface PrivacyCallback {

    void onPrivacyAccept();
}
