package com.mellador.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.LogUtils;
import com.mellador.common.utils.PrefUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runs the start of every game: privacy consent, then real-name registration where the config
 * turns it on, then the registered PrivacyCallbacks. Also hands statistics events on.
 */
public class CommonSdk {
    private static final CommonSdk instance = new CommonSdk();
    private final List<PrivacyCallback> callbacks = new ArrayList<>();

    public static CommonSdk getInstance() {
        return instance;
    }

    public synchronized void registerCallback(PrivacyCallback callback) {
        callbacks.add(callback);
    }

    public static boolean isPrivacyAccept() {
        return PrefUtils.getBoolean("PRIVACY_KEY", false);
    }

    /**
     * Called when the game's launcher activity is created. A first start shows the privacy screen;
     * a later one goes on once the activity's create callbacks have all run.
     */
    public void initSdk(Activity activity) {
        AppContext.setCurrentActivity(activity);
        if (!isPrivacyAccept()) {
            Intent intent = new Intent(activity, PrivacyActivity.class);
            intent.putExtra(PrivacyActivity.EXTRA_TERMS_LINK, ConfigManager.getInstance().getString("TermsLink"));
            intent.putExtra(PrivacyActivity.EXTRA_PRIVACY_LINK, ConfigManager.getInstance().getString("PrivacyLink"));
            activity.startActivity(intent);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPrivacyAccept();
            }
        });
    }

    /**
     * Consent is given: registration first where it is on and none is kept, then the callbacks.
     */
    public void onPrivacyAccept() {
        Activity activity = AppContext.getCurrentActivity();
        if (activity != null && ConfigManager.getInstance().isAuthEnabled() && !AuthManager.getInstance().isRegistered()) {
            activity.startActivity(AuthDialogActivity.newAuthIntent(activity, true));
            return;
        }
        notifyPrivacyAccept();
    }

    /**
     * Tells every registered callback; AuthManager calls it once a registration is done.
     */
    void notifyPrivacyAccept() {
        List<PrivacyCallback> targets;
        synchronized (this) {
            targets = new ArrayList<>(callbacks);
        }
        for (PrivacyCallback callback : targets) {
            callback.onPrivacyAccept();
        }
    }

    /**
     * Hands the event to the statistics module, reached by name so that it stays optional.
     */
    public void bmsStatEvent(String event, String label, LinkedHashMap<String, String> dimension) {
        try {
            Class<?> cls = Class.forName("com.mellador.stat.core.StatAgent");
            Method storeEvent = cls.getDeclaredMethod("storeEvent", String.class, String.class, LinkedHashMap.class);
            storeEvent.setAccessible(true);
            storeEvent.invoke(null, event, label, dimension);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No Umeng SDK is linked in: the event is logged.
     */
    public void umengEvent(String event, LinkedHashMap<String, Object> params) {
        LogUtils.log("umeng", event + " " + params);
    }
}
