package com.mellador.xiaomi.callback;

/**
 * The ad SDK's init result; methods are empty, a game overrides those it needs. Called by name, so
 * each matches a CallbackNames value.
 */
public class AdSdkCallback {

	public void onSdkInitSuccess() {
	}

	public void onSdkInitFailed() {
	}
}
