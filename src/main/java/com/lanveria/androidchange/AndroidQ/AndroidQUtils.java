/*
 * Android 10 (API 29) changes: scoped storage came in; runtime exec, device identifiers and
 * changing the Wi-Fi state went away for ordinary apps.
 */
package com.lanveria.androidchange.AndroidQ;

import android.os.Build;

public class AndroidQUtils {
    public static boolean isSupportScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isSupportRuntimeExec() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isSupportIdentifier() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isSupportChangeWifiState() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
