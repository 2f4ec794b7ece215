/*
 * Application class that installs MultiDex while the base context is attached, then in onCreate
 * initialises AppHotStart and, on Android P and later, registers an activity lifecycle callback.
 * On the first activity creation it sees, that callback looks up the current process name and sets
 * it as the WebView data directory suffix, so each process gets its own WebView data directory.
 */
package com.lanveria.chinesechess.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.lanveria.hotStart.AppHotStart;

import java.util.List;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHotStart.init(this);
        fixAndroidPWebviewBug();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // by the time AppHotStart.init runs.
        MultiDex.install(base);
    }

    /**
     * android P Webview适配
     */
    private void fixAndroidPWebviewBug() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                // Flag held by the single callback instance; set on the first onActivityCreated so
                // the suffix is applied at most once per process.
                private boolean isSetWebViewDataDireSuffix = false;

                /**
                 * 获取processName
                 */
                public String getProcessName(Context context) {
                    // Matches the current pid against the running app processes; returns null when
                    // the service or a matching entry is absent.
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                            if (procInfo.pid == android.os.Process.myPid()) {
                                return procInfo.processName;
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (isSetWebViewDataDireSuffix) return;
                    String processName = getProcessName(activity);
                    // Set before the null check, so even when the exception below is thrown, later
                    // activities do not retry the lookup.
                    isSetWebViewDataDireSuffix = true;
                    if (processName == null) {
                        throw new RuntimeException("获取不到进程Name，请随机设置一个WebView.setDataDirectorySuffix()");
                    } else {
                        Log.wtf("onActivityCreated", "onActivityCreated: " + processName);
                        // WebView needs the suffix set before any WebView is created in the
                        // process, hence the first-activity hook; e.g. process name com.x gives
                        // suffix com.xwebViewDirectorySuffix.
                        WebView.setDataDirectorySuffix(processName + "webViewDirectorySuffix");
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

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
}
