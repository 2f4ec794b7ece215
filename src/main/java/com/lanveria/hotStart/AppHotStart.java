/*
 * Tells a hot start: the app's activities coming back to the foreground after all of them were
 * stopped. Started activities are counted through the application's lifecycle callbacks, and a
 * hot start is logged.
 */
package com.lanveria.hotStart;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class AppHotStart {
    private static final String TAG = "AppHotStart";

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // 前台Activity数量
            private int startedCount = 0;
            // 是否曾经全部退到后台
            private boolean wentBackground = false;

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (startedCount == 1 && wentBackground) {
                    wentBackground = false;
                    Log.i(TAG, "hot start: " + activity.getClass().getName());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0) {
                    wentBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
