/*
 * Lets a host forward activity lifecycle events by hand. The lazily created singleton builds one
 * CommonLifecycleCallbacks on the first onCreate and passes later resume, pause and destroy events
 * to it. Those three calls do nothing until onCreate has run once.
 */
package com.mellador.common;

import android.app.Activity;
import android.content.Context;

import com.mellador.common.utils.AppContext;

import java.lang.reflect.Method;

public class CommonAgent {

    private CommonLifecycleCallbacks lifecycleCallbacks;

    private CommonAgent() {
    }

    /**
     * Holder idiom: class initialization creates INSTANCE once, on the first getInstance call, and
     * the JVM makes that thread-safe.
     */
    private static final class InstanceHolder {

        private static final CommonAgent INSTANCE = new CommonAgent();
    }

    public static CommonAgent getInstance() {

        return InstanceHolder.INSTANCE;
    }

    public void onCreate(Activity activity) {

        // The callbacks are built once, on the first activity's app context; later calls reuse them.
        if (lifecycleCallbacks == null) {

            // This runs only when nothing has set AppContext yet. The activity itself becomes the
            // stored context and is also given to the union SDK's setContext.
            if(AppContext.getContext() == null){

                AppContext.init(activity);

                // inject context
                try {
                    Class<?> unionSdkUtilsClazz = Class.forName("com.mellador.unionsdk.utils.Utils");
                    Method setContextMethod = unionSdkUtilsClazz.getMethod("setContext", Context.class);
                    setContextMethod.invoke(null, activity);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            lifecycleCallbacks = new CommonLifecycleCallbacks(activity.getApplicationContext());
        }

        // Every call is forwarded, the first one included, and the saved state is always passed as
        // null.
        lifecycleCallbacks.onActivityCreated(activity, null);
    }

    public void onResume(Activity activity) {

        if(lifecycleCallbacks != null){

            lifecycleCallbacks.onActivityResumed(activity);
        }
    }

    public void onPause(Activity activity) {

        if(lifecycleCallbacks != null){

            lifecycleCallbacks.onActivityPaused(activity);
        }
    }

    public void onDestroy(Activity activity) {

        if(lifecycleCallbacks != null){

            lifecycleCallbacks.onActivityDestroyed(activity);
        }
    }
}
