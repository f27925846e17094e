package com.mellador.xiaomi;

import static com.mellador.HostApp.launch;
import static com.mellador.HostApp.launchConsented;
import static com.mellador.HostApp.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellador.HostApp;
import com.mellador.xiaomi.callback.AppStatusCallback;
import com.mellador.xiaomi.support.PlatformBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class XiaomiApplicationTest {

    @Test
    public void startInitsXiaomiSdkWithTheConfigIdAndKey() {
        launch();
        assertTrue(logs("MiCommplatform").contains("Init appId=2882303761500000001 appKey=5250000000001"));
    }

    @Test
    public void consentLogsInAndInitsAdsAndRetriesOnlyOnTheTwoCodes() {
        launchConsented();
        assertTrue(logs("MiCommplatform").contains("onUserAgreed com.unity3d.player.UnityPlayerActivity"));
        assertTrue(logs("Unity").contains("adSdkCallback.onSdkInitSuccess()"));
        XiaomiApplication app = (XiaomiApplication) RuntimeEnvironment.getApplication();
        int[] codes = {-102, -12, 0, -18006};
        int[] logins = {2, 3, 3, 3};
        for (int i = 0; i < codes.length; i++) {
            app.finishLoginProcess(codes[i], null);
            // Splitting the log on the word and subtracting one counts how often miLogin was
            // logged.
            assertEquals(logins[i], logs("MiCommplatform").split("miLogin").length - 1);
        }
    }

    @Test
    public void appStatusGoesToTheCallbackElseToUnity() {
        final StringBuilder heard = new StringBuilder();
        XiaomiSdk.registerAppStatusCallback(new AppStatusCallback() {
            @Override
            public void onForeground() {
                heard.append("foreground ");
            }

            @Override
            public void onBackground() {
                heard.append("background ");
            }
        });
        ActivityController<?> game = launchConsented();
        // Launch alone reaches the callback with nothing; only the later stop and restart do.
        assertEquals("", heard.toString());
        backgroundAndBack(game);
        assertEquals("background foreground ", heard.toString());

        // With no callback registered, the same changes reach Unity as messages to the
        // appStatusCallback object.
        XiaomiSdk.unregisterAppStatusCallback();
        backgroundAndBack(game);
        assertTrue(logs("Unity").contains("appStatusCallback.onBackground()\nappStatusCallback.onForeground()"));
    }

    @Test
    public void appStatusReachesACocosGameAsScript() {
        HostApp.metaData("GAME_ENTRY", Cocos2dxActivity.class.getName());
        backgroundAndBack(launch(Cocos2dxActivity.class));
        assertTrue(logs("Cocos").contains("appStatusCallback.onBackground()\nappStatusCallback.onForeground()"));
    }

    private static void backgroundAndBack(ActivityController<?> game) {
        game.pause().stop();
        // Advances the main looper's clock one second while the game is stopped, so tasks queued
        // on it, delayed ones included, run before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.restart().resume();
    }

    @Test
    public void packageManagerProxyHidesActivitiesBeforeConsent() throws Exception {
        launch();
        // Reads the static package manager that ActivityThread hands out; the test expects it to
        // be a proxy whose class exposes queryIntentActivities.
        Field field = Class.forName("android.app.ActivityThread").getDeclaredField("sPackageManager");
        field.setAccessible(true);
        Object pm = field.get(null);
        for (Method method : pm.getClass().getMethods()) {
            if (method.getName().equals("queryIntentActivities")) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    // A one-element array of the parameter type holds that type's default, so
                    // reference parameters get null and primitive ones zero or false.
                    args[i] = Array.get(Array.newInstance(method.getParameterTypes()[i], 1), 0);
                }
                // Only the first matching overload is invoked, and without consent it must answer
                // null.
                assertNull(method.invoke(pm, args));
                return;
            }
        }
        throw new AssertionError("no proxy");
    }

    @Test
    public void gameEntryIsTheMetaDataElseUnitys() {
        // With no GAME_ENTRY meta-data, the Unity player activity is the fallback.
        assertEquals("com.unity3d.player.UnityPlayerActivity", PlatformBridge.getGameEntryActivity(RuntimeEnvironment.getApplication()));
        HostApp.metaData("GAME_ENTRY", "com.example.GameActivity");
        assertEquals("com.example.GameActivity", PlatformBridge.getGameEntryActivity(RuntimeEnvironment.getApplication()));
    }
}
