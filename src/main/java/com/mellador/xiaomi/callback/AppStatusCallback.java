package com.mellador.xiaomi.callback;

/**
 * The app going to the background or coming back; methods are empty, a game overrides those it
 * needs. Called by name, so each matches a CallbackNames value.
 */
public class AppStatusCallback {

	public void onForeground() {
	}

	public void onBackground() {
	}
}
