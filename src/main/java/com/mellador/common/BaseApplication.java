/*
 * Keeps a static handle to itself, initializes AppContext, hands this application to the union
 * SDK's Utils.setContext by reflection, and then registers CommonLifecycleCallbacks. The union SDK
 * class is looked up by name, so when it is absent only a stack trace is printed.
 */
package com.mellador.common;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.mellador.common.utils.AppContext;

import java.lang.reflect.Method;

/**
 * 多dex处理，并通过AppContext持有全局Context，同时注册Activity生命周期回调
 */
public class BaseApplication extends MultiDexApplication {
    private String TAG = BaseApplication.class.getName();
    private static BaseApplication instance;
    public static BaseApplication getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        AppContext.init(this);
        try {
            Class<?> unionSdkUtilsClazz = Class.forName("com.mellador.unionsdk.utils.Utils");
            Method setContextMethod = unionSdkUtilsClazz.getMethod("setContext", Context.class);
            setContextMethod.invoke(null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerLifecycle();
    }
    /**
     * Runs last in onCreate, after AppContext and the union SDK context are set. Subclasses may
     * override it.
     */
    protected void registerLifecycle() {
        registerActivityLifecycleCallbacks(new CommonLifecycleCallbacks(this));
    }

}
