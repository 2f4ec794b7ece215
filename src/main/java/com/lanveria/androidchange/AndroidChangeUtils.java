/*
 * Hands out shared helpers for platform behaviour changes: one permission requester and one notch
 * API, each created once when the class loads, plus pass-through calls for content URIs from files
 * and for scoped-storage, exec, identifier and Wi-Fi-state capability checks. Every caller gets
 * the same requester and notch instance.
 */
package com.lanveria.androidchange;

import android.content.Context;
import android.net.Uri;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceWithDialogDPApi;
import com.lanveria.androidchange.AndroidN.FileProvider.FileProviderUtils;
import com.lanveria.androidchange.AndroidO.Notch.NotchUtils;
import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.androidchange.AndroidQ.AndroidQUtils;

import java.io.File;

public class AndroidChangeUtils {
    private static final ChoiceForceWithDialogDPApi dpApi = new ChoiceForceWithDialogDPApi();

    public static ChoiceForceWithDialogDPApi getForceDPAPi(){
        return dpApi;
    }

    public static Uri getSafeUriFromFile(Context context, File file){
        return FileProviderUtils.getUrifromFile(context, file);
    }

    /**
     * Resolved once during class initialisation, so every getNotchApi call returns this same
     * object.
     */
    static final NotchAPI notchApi = NotchUtils.getInstance().getApi();
    public static NotchAPI getNotchApi(){
        return notchApi;
    }

    public static boolean isSupportScopedStorage(){
        return AndroidQUtils.isSupportScopedStorage();
    }

    public static boolean isSupportRuntimeExec(){
        return AndroidQUtils.isSupportRuntimeExec();
    }

    public static boolean isSupportIdentifier(){
        return AndroidQUtils.isSupportIdentifier();
    }

    public static boolean isSupportChangeWifiState(){
        return AndroidQUtils.isSupportChangeWifiState();
    }
}
