/*
 * Writes messages at error level under one fixed tag, with the caller's tag placed in the message
 * text, unless logging has been turned off through setEnabled.
 */
package com.mellador.xiaomi.support;

import android.util.Log;

public class Logger {
	private static String tag = "Xiaomi";
	public static LogListener listener;
	private static boolean enabled = true;

	public static void setListener(LogListener listener) {
		Logger.listener = listener;
	}
	
	public static void setEnabled(boolean enabled) {
	    Logger.enabled = enabled;
    }

	public interface LogListener {
		public void onLog(String msg);
	}
	
	private static boolean isEnabled() {
		return enabled;
	}

	public static void log(String tag, String msg) {
		try {
			// Every message goes out through Log.e whatever its severity, so all of them appear
			// under the fixed tag; any exception is printed and dropped.
			if (isEnabled())
				Log.e(Logger.tag, "tag : " + tag + ", msg : " + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
