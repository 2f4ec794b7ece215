/*
 * Notch (display cutout) queries for an activity's window.
 */
package com.lanveria.androidchange.AndroidO.Notch.api;

import android.app.Activity;

public interface NotchAPI {
    boolean isSupportNotch(Activity activity);

    void enableNotch(Activity activity, boolean enable);

    /**
     * @param widthHeight 缺口的宽和高（像素）
     */
    void getNotchRectPX(Activity activity, int[] widthHeight);

    int getStatusBarHeightPX(Activity activity);
}
