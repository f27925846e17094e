/*
 * Drives SDK setup from activity lifecycle events, acting mainly on the launcher activity in the
 * app's default process. The constructor seeds the consent flag from PRIVACY_KEY and registers
 * with CommonSdk as a PrivacyCallback, so a later acceptance can rerun setup through
 * onPrivacyAccept. Creating the launcher activity sets AuthManager's test mode, may wrap its
 * window callback and starts CommonSdk. Resume and pause reach AuthManager only when auth is
 * enabled, but reach StatSdk for every activity. Destroying the launcher releases shared state,
 * and each callback catches its own exceptions so a failure does not reach the host activity.
 */
package com.mellador.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.LogUtils;
import com.mellador.common.utils.PrefUtils;
import com.mellador.common.utils.WindowCallbackHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class CommonLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, PrivacyCallback {

    private Context context;
    private String processName;
    private String launcherActivityName;
    private String logTag = "";
    /**
     * Only initUmeng writes this, from its argument. onPrivacyAccept reads it so that a repeat
     * acceptance does not rerun setup.
     */
    private boolean privacyAccepted = false;

    public CommonLifecycleCallbacks(Context context){

        // Comparing the process name with getPackageName() limits work to the default process,
        // whose name is the package name.
        processName = AppContext.getProcessName(context);
        launcherActivityName = AppContext.getLauncherActivityName(context);
        this.context = context;

        // PrefUtils falls back to false when PRIVACY_KEY has never been saved. PrivacyActivity
        // saves it as true when the user confirms.
        initUmeng(PrefUtils.getBoolean("PRIVACY_KEY", false));

        CommonSdk.getInstance().registerCallback(this);
    }

    public boolean isPrivacyAccepted() {

        return privacyAccepted;
    }

    /**
     * The meta-data W_EXIT_DIALOG decides, and when it is absent or the lookup throws, showExit
     * stays true. The proxy implements only Window.Callback, so every call the window makes on its
     * callback goes to WindowCallbackHandler, which is built with the activity and the original
     * callback.
     */
    private void wrapWindowCallback(Activity activity, Window window) {

        boolean showExit = true;

        try {

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean hasMetaData = ai.metaData != null && ai.metaData.containsKey("W_EXIT_DIALOG");
            if(hasMetaData){

                showExit = ai.metaData.getBoolean("W_EXIT_DIALOG");
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        // 如果配置了显示退出对话框（默认显示）,则包装callback,否则使用原生callback
        if(showExit) {

            Window.Callback target = window.getCallback();
            WindowCallbackHandler handler = new WindowCallbackHandler(activity, target);

            Window.Callback wrappedCallback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class[]{Window.Callback.class}, handler);
            window.setCallback(wrappedCallback);
        }
    }

    /**
     * Runs setup again with consent only while the flag is still false. Once the flag is true,
     * further calls do nothing.
     */
    @Override
    public void onPrivacyAccept() {

        // umeng初始化可能会延迟到隐私接口通过
        if(! privacyAccepted){

            initUmeng(true);
        }
    }

    /**
     * The flag is stored first, in every process, and the key lookup runs only in the default
     * process. ConfigManager's UMKey wins, the manifest's UM_KEY is read only when that is empty,
     * and a key missing from both is only logged.
     */
    private void initUmeng(boolean accept) {

        privacyAccepted = accept;
        if(context.getPackageName().equals(processName)) {

            LogUtils.log(logTag, "Base Init");

            // 读取友盟Key，优先使用服务端配置，其次使用Manifest配置
            String umengKey = "";
            try {
                String configClient = ConfigManager.getInstance().getConfigJson();
                if (!TextUtils.isEmpty(configClient)) {
                    JSONObject jsonObject = new JSONObject(configClient);
                    // getString throws when a field is absent. A missing UMKey leaves umengKey
                    // empty, so the manifest is tried next. A missing UMChannel throws after
                    // umengKey is already set, so the server key is kept.
                    umengKey = jsonObject.getString("UMKey");
                    String umengChannel = jsonObject.getString("UMChannel");
                }
            }
            catch (Exception e){

                e.printStackTrace();
            }

            if (TextUtils.isEmpty(umengKey)) {

                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString gives null for a missing key, which TextUtils.isEmpty
                        // below treats as empty.
                        umengKey = applicationInfo.metaData.getString("UM_KEY");
                        String channel = applicationInfo.metaData.getString("UM_CHANNEL");
                    }
                }
                catch (Exception e){

                    e.printStackTrace();
                }
            }

            if(TextUtils.isEmpty(umengKey)){
                LogUtils.log(logTag, "友盟初始化失败,请检查Manifest中是否配置了UM_KEY");
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            if (!TextUtils.isEmpty(launcherActivityName) && activity.getClass().getName().equals(launcherActivityName) && context.getPackageName().equals(processName)) {
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo.metaData != null) {
                        // TEST_AUTH defaults to false, and test mode is set before
                        // CommonSdk.initSdk. A failed lookup is caught here, so the window
                        // wrapping and initSdk still run.
                        boolean testEnv = applicationInfo.metaData.getBoolean("TEST_AUTH", false);

                        AuthManager.getInstance().setTestMode(testEnv);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                wrapWindowCallback(activity, activity.getWindow());

                CommonSdk.getInstance().initSdk(activity);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {
            if (!TextUtils.isEmpty(launcherActivityName) && activity.getClass().getName().equals(launcherActivityName) && context.getPackageName().equals(processName)
                    && ConfigManager.getInstance().isAuthEnabled()) {

                AuthManager.getInstance().onResume();
            }
            // StatSdk hears about every resumed activity, whatever its class or process. Without
            // the stat library the lookup fails and only a stack trace is printed.
            try {

                Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
                Method onResumeMethod = clazz.getMethod("onResume", Context.class);
                onResumeMethod.invoke(null, activity);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            // Uses the same gating as onActivityResumed, but here an error that escapes the inner
            // blocks is swallowed without any output.
            if (!TextUtils.isEmpty(launcherActivityName) && activity.getClass().getName().equals(launcherActivityName) && context.getPackageName().equals(processName)
                    && ConfigManager.getInstance().isAuthEnabled()) {

                AuthManager.getInstance().onPause();
            }
            try {

                Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
                Method onPauseMethod = clazz.getMethod("onPause", Context.class);
                onPauseMethod.invoke(null, activity);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Destroying the launcher activity tears down shared state in this order: AuthManager,
            // AppContext, the union SDK, then StatSdk. A missing UnionSdkUtils is printed and
            // StatSdk is still released.
            if (!TextUtils.isEmpty(launcherActivityName) && activity.getClass().getName().equals(launcherActivityName) && context.getPackageName().equals(processName)) {
                AuthManager.getInstance().onDestroy();
                AppContext.release();

                Class<?> clazz;

                // 释放联运公共库与统计SDK持有的资源
                Method destroy;
                try {
                    clazz = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
                    destroy = clazz.getMethod("release");
                    destroy.invoke(null);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // There is no inner try here, so if StatSdk is absent the outer catch ends the
                // method without output.
                clazz = Class.forName("com.mellador.stat.StatSdk");
                destroy = clazz.getMethod("onDestroy");
                destroy.invoke(null);
            }
        }
        catch (Exception e){

        }
    }
}
