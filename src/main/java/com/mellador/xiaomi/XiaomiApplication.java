/*
 * Sets up this app for the Mi game platform, but only in the main process: it stores the app
 * context, tracks activities, and starts the platform SDK with the configured app id and key.
 * Login and ad setup wait until the user accepts privacy. Until then, the process-wide package
 * manager is swapped for a proxy that answers queryIntentActivities with null and forwards every
 * other call to the original. Start and stop events for the whole process become foreground and
 * background callbacks through PlatformBridge. The first start after launch is skipped.
 */
package com.mellador.xiaomi;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.mellador.common.BaseApplication;
import com.mellador.common.CommonSdk;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.xiaomi.lifecycle.ActivityTracker;
import com.mellador.xiaomi.support.CallbackNames;
import com.mellador.xiaomi.support.ConfigManager;
import com.mellador.xiaomi.support.PlatformBridge;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import me.weishu.reflection.Reflection;

public class XiaomiApplication extends BaseApplication implements LifecycleObserver, OnLoginProcessListener {
    /**
     * Set once and never cleared, so every ON_START after the first counts as a return from the
     * background.
     */
    private boolean resumed = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the reflective access to ActivityThread fields later in
        // onCreate happens after hidden API limits are lifted.
        super.attachBaseContext(base);
        //隐藏api处理
        Reflection.unseal(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the process check, so start and stop callbacks fire in every process
        // that creates this Application.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        //只加载主进程
        String processName = PlatformBridge.getCurrentProcessName(this);
        // The main process name equals the package name. Other processes, such as one named
        // "pkg:remote", skip all SDK and privacy setup below.
        if (processName.equals(getPackageName())) {
            PlatformBridge.setAppContext(this);
            ActivityTracker tracker = new ActivityTracker();
            registerActivityLifecycleCallbacks(tracker);

            //初始化MiCommplatform sdk
            MiAppInfo appInfo = new MiAppInfo();
            appInfo.setAppId(ConfigManager.getInstance().getAppId());
            appInfo.setAppKey(ConfigManager.getInstance().getAppKey());
                // Both listener methods are empty, so nothing here acts on the result of platform
                // init.
                MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
                    @Override
                    public void finishInitProcess(List<String> list, int i) {
                    }

                    @Override
                    public void onMiSplashEnd() {
                    }
                });

            //注册隐私弹窗通过回调
            CommonSdk.getInstance().registerCallback(new PrivacyCallback() {
                @Override
                public void onPrivacyAccept() {
                    Activity topActivity = PlatformBridge.peekActivity();
                    // If no activity is on top when consent arrives, neither login nor ad init
                    // runs from this callback. XiaomiSdk.init ignores repeat calls through its own
                    // flag.
                    if (topActivity != null) {
                        loginMiAccount();
                        XiaomiSdk.init();
                    }
                }
            });
            try {
                // 获取sPackageManager
                Field sPackageManagerField = Class.forName("android.app.ActivityThread").getDeclaredField("sPackageManager");
                sPackageManagerField.setAccessible(true);
                // The static field is read with a null receiver. The original instance is captured
                // so the proxy can forward to it.
                Object sPackageManager = sPackageManagerField.get(null);

                // 使用动态代理，对sPackageManagerField的所有方法进行拦截
                Class<?> iPackageManager_class = Class.forName("android.content.pm.IPackageManager");
                // The proxy implements only IPackageManager and replaces the static field for the
                // rest of the process.
                sPackageManagerField.set(null, Proxy.newProxyInstance(iPackageManager_class.getClassLoader(), new Class[]{iPackageManager_class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // 隐私未同意时拦截pm的queryIntentActivities()
                        if (method.getName().equals("queryIntentActivities") && !CommonSdk.isPrivacyAccept()) {
                            return null;
                        }
                        return method.invoke(sPackageManager, args);
                    }
                }));

            } catch (Exception e) {
                // Any reflection failure is only logged and leaves the original package manager in
                // place.
                e.printStackTrace();
            }
        }
    }

    /**
     * 小米账号登录
     */
    private void loginMiAccount() {
        //登录MiCommplatform sdk
        MiCommplatform.getInstance().onUserAgreed(PlatformBridge.peekActivity());
        // onUserAgreed is called before miLogin. The login result arrives in finishLoginProcess
        // because this Application is the listener.
        MiCommplatform.getInstance().miLogin(PlatformBridge.peekActivity(), this);
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
        //请注意，只有返回参数含有-102或-12需要重新登录。
        if (code == -102 || code == -12) {
            // There is no retry counter, so each -102 or -12 result starts another login. Every
            // other code, success included, is ignored here.
            loginMiAccount();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        // Unlike the start handler, this one has no first-event check, so every process stop
        // reports background with no arguments.
        PlatformBridge.dispatchCallback(
                "AppStatusCallback",
                XiaomiSdk.getAppStatusCallback(),
                "appStatusCallback",
                CallbackNames.backgroundCallback,
                new Object[0]
        );
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        if (resumed) {
            //回到前台时通知
            PlatformBridge.dispatchCallback(
                    "AppStatusCallback",
                    XiaomiSdk.getAppStatusCallback(),
                    "appStatusCallback",
                    CallbackNames.foregroundCallback,
                    new Object[0]
            );
        } else {
            //忽略冷启动时的首次回调
            resumed = true;
        }
    }
}
