/*
 * Test Application that rewinds every singleton and static field the SDKs keep before
 * XiaomiApplication starts, and gives tests the helpers to drive a start. reset writes private
 * fields by reflection through set, so each test starts from nothing. launch installs the startup
 * provider before building the launcher activity and then drains the main looper. Tests usually
 * chain launch or launchConsented with next, which opens whatever the game started, and check
 * results with logs, views and metaData.
 */
package com.mellador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.mellador.common.AuthManager;
import com.mellador.common.CommonAgent;
import com.mellador.common.CommonSdk;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.PrefUtils;
import com.mellador.xiaomi.XiaomiApplication;
import com.mellador.xiaomi.XiaomiSdk;
import com.mellador.xiaomi.support.LoadingDialog;
import com.mellador.xiaomi.support.PlatformBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' app: XiaomiApplication on the static state of a new process (one JVM runs every test),
 * and the host's part of a start.
 */
public class HostApp extends XiaomiApplication {

    @Override
    public void onCreate() {
        // reset runs before the parent's start so that start sees cleared state rather than what
        // the previous test left behind in the same JVM.
        reset();
        super.onCreate();
    }

    /**
     * Each name is a private field of its class, so renaming one there makes set throw and fails
     * the test instead of leaving stale state behind. A null target means a static field.
     */
    public static void reset() {
        set(CommonSdk.class, CommonSdk.getInstance(), "callbacks", new ArrayList<>());
        set(CommonAgent.class, CommonAgent.getInstance(), "lifecycleCallbacks", null);
        set(AuthManager.class, AuthManager.getInstance(), "birthday", null);
        set(AuthManager.class, AuthManager.getInstance(), "tipsShown", false);
        set(ConfigManager.class, ConfigManager.getInstance(), "configJson", null);
        set(com.mellador.xiaomi.support.ConfigManager.class, com.mellador.xiaomi.support.ConfigManager.getInstance(), "config", null);
        // These XiaomiSdk fields are static, hence the null target, and initialized goes back to
        // false so the SDK sets itself up again.
        for (String field : new String[]{"adManager", "xiaomiAdCallback", "appStatusCallback", "adSdkCallback"}) {
            set(XiaomiSdk.class, null, field, null);
        }
        set(XiaomiSdk.class, null, "initialized", false);
        set(PlatformBridge.class, null, "engine", null);
        set(LoadingDialog.class, LoadingDialog.getInstance(), "dialog", null);
        set(Cocos2dxActivity.class, null, "sContext", null);
        set(AppInitializer.class, null, "sInstance", null);
        PlatformBridge.clearActivity();
        UnityPlayer.currentActivity = null;
        AppContext.release();
        AuthManager.getInstance().setTestMode(false);
        // ProcessLifecycleOwner is a process-wide singleton built once. A new registry, zero
        // counters and both sent flags true put it back in its not-yet-started state, so
        // foreground and background events fire again in the next test.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, process, "registry", new LifecycleRegistry(process));
        set(ProcessLifecycleOwner.class, process, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "pauseSent", true);
        set(ProcessLifecycleOwner.class, process, "stopSent", true);
    }

    /**
     * Throws AssertionError when the field does not exist or cannot be set, which turns a renamed
     * field into an immediate test failure.
     */
    public static void set(Class<?> cls, Object target, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the game as Android does: the manifest's provider, then the launcher activity.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        // Installing the provider first follows Android, which creates content providers before
        // any activity. reset cleared AppInitializer's instance, so the provider's initializers
        // run anew.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.mellador.xiaomi.androidx-startup");
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        // setup takes the activity through create, start and resume; idle then runs what that
        // start posted to the main looper, so callers see its effects.
        idle();
        return controller;
    }

    public static ActivityController<UnityPlayerActivity> launch() {
        return launch(UnityPlayerActivity.class);
    }

    /**
     * A later start: consent was given before.
     */
    public static ActivityController<UnityPlayerActivity> launchConsented() {
        // Stores consent before the start, so the launch takes the path of a returning player.
        PrefUtils.putBoolean("PRIVACY_KEY", true);
        return launch();
    }

    /**
     * Brings up the activity that from started next, which must be a cls.
     */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start. It gives null when nothing was started, and the next line then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes into the package info Robolectric serves for this app, so later meta-data reads see
     * the value. Only Boolean and String are handled; any other type fails the String cast.
     */
    public static void metaData(String key, Object value) {
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        if (value instanceof Boolean) {
            info.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.metaData.putString(key, (String) value);
        }
    }

    /**
     * What was logged under tag, a line each.
     */
    public static String logs(String tag) {
        // Each message ends with a newline, so tests can match consecutive log lines with one
        // string containing \n.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * The views of type cls below root, in order.
     */
    public static <T extends View> List<T> views(View root, Class<T> cls) {
        // Depth-first, the parent before its children, so index 0 is the first match in layout
        // order.
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
        }
        return found;
    }
}
