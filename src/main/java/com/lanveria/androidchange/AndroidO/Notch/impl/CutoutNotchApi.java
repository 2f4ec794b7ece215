/*
 * The platform's display cutout API (Android 9, API 28, and later). Below API 28 there is no
 * platform notch: isSupportNotch is false and the rect stays untouched. The status bar height is
 * the platform's status_bar_height dimension.
 */
package com.lanveria.androidchange.AndroidO.Notch.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;

public class CutoutNotchApi implements NotchAPI {

    /**
     * Null below API 28, and also when the decor view has no root insets yet, as before it is
     * attached; callers treat null as no notch.
     */
    private DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean isSupportNotch(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // A cutout that reports no bounding rects counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    @Override
    public void enableNotch(Activity activity, boolean enable) {
        // layoutInDisplayCutoutMode exists only from API 28, so older systems keep the window
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // SHORT_EDGES lets the window draw into the cutout on the short edges; DEFAULT returns to
        // the platform's normal layout.
        lp.layoutInDisplayCutoutMode = enable
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // The changed attributes take effect only once they are set back on the window.
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void getNotchRectPX(Activity activity, int[] widthHeight) {
        DisplayCutout cutout = getCutout(activity);
        // With no cutout the caller's array keeps whatever it held.
        if (cutout == null) {
            return;
        }
        // 多个缺口时取最大的宽和高
        for (Rect rect : cutout.getBoundingRects()) {
            // The array is updated in place and never reset, so it should start at zeros; rects of
            // 80x100 and 120x60 give {120, 100}.
            widthHeight[0] = Math.max(widthHeight[0], rect.width());
            widthHeight[1] = Math.max(widthHeight[1], rect.height());
        }
    }

    @Override
    public int getStatusBarHeightPX(Activity activity) {
        Resources res = activity.getResources();
        // Id 0 means the dimension was not found, and then 0 is returned.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
