/*
 * Log lines of the permission helpers, under one tag.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions;

import android.util.Log;

public class DPLog {
    private static final String TAG = "DynamicPermissions";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
