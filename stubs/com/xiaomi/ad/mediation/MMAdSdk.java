package com.xiaomi.ad.mediation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Xiaomi ad SDK's entry (a plain stand-in of an ad service; see README): init
 * succeeds with an app id and fails without one.
 */
public class MMAdSdk {

	public interface InitListener {
		void onSuccess();

		void onFailed(MMAdError error);
	}

	public static void init(Context context, String appId, String appName, boolean debug, InitListener listener) {
		Log.i("MMAdSdk", "init appId=" + appId + " appName=" + appName + " debug=" + debug);
		if (TextUtils.isEmpty(appId)) {
			listener.onFailed(new MMAdError(-1, "no app id"));
		} else {
			listener.onSuccess();
		}
	}
}
