/*
 * Finds the game engine's activity by reflection over the Unity and Cocos classes, remembers which
 * engine matched, and routes callback events either to a Java callback object or into the engine.
 * Unity gets UnitySendMessage aimed at a named game object, and Cocos gets a JavaScript call
 * string evaluated on its GL thread. The static currentActivity, engine and appContext fields are
 * shared by all methods. engine is set only inside the two find methods, so engine dispatch does
 * nothing until one of them has run. It also reads the config asset and resolves the process name
 * and the game entry activity.
 */
package com.mellador.xiaomi.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mellador.xiaomi.XiaomiSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PlatformBridge {

	public enum EngineType {
		Unity,
		CocosCreator
	}

	/**
	 * Set directly, through setCurrentActivity or by getCurrentActivity's lookup; clearActivity
	 * empties it so the next getCurrentActivity looks again.
	 */
	public static Activity currentActivity;

	private static EngineType engine;

	private static Context appContext;

	public static Activity getCurrentActivity() {
		// Unity is tried first, and Cocos only when the Unity lookup gives null.
		if (currentActivity == null) {
			currentActivity = findUnityActivity();
		}
		if (currentActivity == null) {
			currentActivity = findCocosActivity();
		}

		return currentActivity;
	}

	public static Activity findUnityActivity() {
		Activity activity = null;

		try {
			Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = cls.getDeclaredField("currentActivity");
			activity = (Activity) currentActivityField.get(cls);

			// The engine is marked as soon as the field read succeeds, even if the activity it
			// holds is null.
			engine = EngineType.Unity;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return activity;
	}

	private static Activity findCocosActivity() {
		Activity activity = null;

		try {
			Class<?> cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			Field sContext = cls.getDeclaredField("sContext");
			// setAccessible lets the read succeed even when the field is not public.
			sContext.setAccessible(true);
			activity = (Activity) sContext.get(cls);

			engine = EngineType.CocosCreator;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}

		return activity;
	}

	private static boolean sendUnityMessage(String gameObj, String function, String value) {
		// A missing activity fails the send only if a fresh Unity lookup also finds none; that
		// lookup may also set engine.
		if (currentActivity == null && findUnityActivity() == null) {
			return false;
		}

		try {
			Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
			Method unitySendMessage = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
			unitySendMessage.invoke(cls, gameObj, function, value);
			Logger.log("unity callback", "gameObj:" + gameObj + "，function:" + function + ",args:" + value);
		} catch (Throwable t) {
			// Any reflection or engine failure becomes false without being logged.
			return false;
		}

		return true;
	}

	private static void evalCocosScript(final String script) {
		if (PlatformBridge.currentActivity == null && findCocosActivity() == null) {
			return;
		}

		Logger.log("cocos callback", "value：" + script);

		try {
			Class<?> cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			Field sContext = cls.getDeclaredField("sContext");
			sContext.setAccessible(true);
			final Object ctx = sContext.get(cls);

			Class<?> jsBridgeCls = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
			final Method evalMethod = jsBridgeCls.getMethod("evalString", String.class);

			// runOnGLThread is an instance method, so it is invoked on the sContext object; the
			// script then runs on the engine's GL thread, not the caller's.
			Method runOnGLThreadMethod = cls.getDeclaredMethod("runOnGLThread", Runnable.class);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						evalMethod.invoke(null, script);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			runOnGLThreadMethod.invoke(ctx, runnable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a callback object, the class is resolved by name under the callback package and a
	 * no-argument method named event is invoked. Because the lookup uses no parameter types, only
	 * an empty args list can match, and any failure returns silently.
	 */
	public static void dispatchCallback(String callbackClassName, Object callbackObj,String nodeName,
                                        String event, Object ...args) {
		if (callbackObj != null) {
			try {
				Class<?> callbackCls = Class.forName("com.mellador.xiaomi.callback."+callbackClassName);
				Method method = callbackCls.getMethod(event);
				method.invoke(callbackObj,args);
			} catch (Exception e) {
				return;
			}
		} else {
			// Example: nodeName bannerAd and event onBannerShow send an empty-string message to
			// Unity game object bannerAd, or make Cocos evaluate bannerAd.onBannerShow(); if no
			// engine was ever detected, nothing happens.
			if (engine == EngineType.Unity) {
				sendUnityMessage(nodeName, event, "");
			} else if (engine == EngineType.CocosCreator) {
				StringBuilder sb = new StringBuilder();
				sb.append(nodeName);
				sb.append(".");
				sb.append(event);
				sb.append("()");
				evalCocosScript(sb.toString());
			}
		}
	}

	/**
	 * Same routing as dispatchCallback, with the callback object taken from XiaomiSdk and the
	 * class and node name fixed to the XiaomiAdCallback pair.
	 */
	public static void dispatchAdCallback(String event, Object ...args) {
		if (XiaomiSdk.getXiaomiAdCallback() != null) {
			try {
				Class<?> adCallbackCls = Class.forName("com.mellador.xiaomi.callback.XiaomiAdCallback");
				Method method = adCallbackCls.getMethod(event);
				method.invoke(XiaomiSdk.getXiaomiAdCallback(),args);
			} catch (Exception e) {
				return;
			}
		} else {
			if (engine == EngineType.Unity) {
				sendUnityMessage("xiaomiAdCallback", event, "");
			} else if (engine == EngineType.CocosCreator) {
				StringBuilder sb = new StringBuilder();
				sb.append("xiaomiAdCallback");
				sb.append(".");
				sb.append(event);
				sb.append("()");
				evalCocosScript(sb.toString());
			}
		}
	}
	public static void clearActivity() {
		currentActivity = null;
	}

	public static void setAppContext(Context appContext) {
		PlatformBridge.appContext = appContext;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Returns the stored field without any lookup, unlike getCurrentActivity.
	 */
	public static Activity peekActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static String getLauncherActivityName(final String PKG, Context context) {
		PackageInfo packageinfo = null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(PKG, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An unknown package yields null before any intent query.
		if (packageinfo == null) {
			return null;
		}

		// create an Intent that will launch the main activity of the PKG
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);

		// get the launcher activities of the PKG
		List<ResolveInfo> resolveinfoList = context.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		// Only the first launcher activity from the query is used; the list must not be empty,
		// since next on an empty iterator throws.
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			return resolveinfo.activityInfo.name;
		}
		return null;
	}

	public static String getCurrentProcessName(Context context)
	{
		String processName = "";
		try {
			/**
			 * ActivityManager，它是一个系统服务，用于与Activity、Service、
			 * 内容提供者、广播接收者等组件交互。内部有若干包含相应信息的静态内部类。
			 */
			ActivityManager manager =
					(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			/**
			 *  ActivityManager.RunningAppProcessInfo，获得正在运行的进程信息。包含该进程的应
			 * 用程序包的列表、该进程的id、该进程的LRU优先级等
			 */
			List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
					manager.getRunningAppProcesses();

			/**
			 * Process.myPid()，获得该应用的进程pid
			 */
			int pid = android.os.Process.myPid();
			// If several entries match the pid, the last one wins; no match or a thrown lookup
			// leaves an empty name.
			for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos)
			{
				if (info.pid == pid)
				{
					processName = info.processName;
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return processName;
	}

	/**
	 * Resolution order: GAME_ENTRY meta-data, then Unity, then Cocos, then the package's launcher
	 * activity, and each step runs only while the name is still empty.
	 */
	public static String getGameEntryActivity(Context context) {
		String activityName = "";
		try {
			PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
			// 得到Application里面的Metadata数据
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != appInfo && null != appInfo.metaData)
				// 得到GAME_ENTRY对应的Activity路径(即全路径)
				activityName = appInfo.metaData.getString("GAME_ENTRY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(activityName)) {
			boolean isUnity = false;

			// 检查是否为Unity引擎
			Class<?> cls = null;
			try {
				cls = Class.forName("com.unity3d.player.UnityPlayer");
			} catch (ClassNotFoundException e) {
				// 出错则设置为非Unity平台
			}
			if (cls != null) {
				isUnity = true;
			} else {
				isUnity = false;
			}

			if (isUnity) {
				// 首先获得Unity引擎启动入口Activity，先找包名下的命名，再找默认命名
				activityName = context.getPackageName() + ".UnityPlayerActivity";
				try {
					Class.forName(activityName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					activityName = "com.unity3d.player.UnityPlayerActivity";
				}
			}
		}

		if (TextUtils.isEmpty(activityName)) {
			boolean isCocos2dx = false;

			// 检查是否为Cocos2dx-js引擎
			Class<?> cls = null;
			try {
				cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			} catch (ClassNotFoundException e) {
				// 出错则设置为非Cocos平台
			}
			if (cls != null) {
				isCocos2dx = true;
			} else {
				isCocos2dx = false;
			}

			if (isCocos2dx) {
				// The Cocos entry name is fixed and, unlike the Unity one, is not checked by
				// loading the class.
				activityName = "org.cocos2dx.javascript.AppActivity";
			}
		}

		if (TextUtils.isEmpty(activityName)) {
			// This last step can still return null when the package or its launcher activity is
			// not found.
			activityName = getLauncherActivityName(context.getPackageName(), context);
		}

		return activityName;
	}

	public static String readXiaomiConfig() {
		try {
			try {
				// setAppContext must have run first; otherwise the null context's exception is
				// caught like a missing asset and an empty string is returned.
				return readStream(getAppContext().getAssets().open("XiaomiConfig.json"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable ignore) {

		}

		return "";
	}

	public static String readStream(InputStream is) throws Exception {
		InputStreamReader in = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(in);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so the lines are joined with nothing between
				// them, which keeps JSON valid but removes line breaks inside string values.
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
