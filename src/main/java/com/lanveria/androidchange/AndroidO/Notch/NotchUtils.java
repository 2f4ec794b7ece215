/*
 * Hands out the notch API for this device.
 */
package com.lanveria.androidchange.AndroidO.Notch;

import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidO.Notch.impl.CutoutNotchApi;

public class NotchUtils {
    /**
     * Created once, when the class loads, and shared by every caller through getInstance.
     */
    private static final NotchUtils instance = new NotchUtils();

    /**
     * Every call to getApi returns this same cutout-based object.
     */
    private final NotchAPI api = new CutoutNotchApi();

    public static NotchUtils getInstance() {
        return instance;
    }

    public NotchAPI getApi() {
        return api;
    }
}
