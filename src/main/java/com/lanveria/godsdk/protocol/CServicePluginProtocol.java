/*
 * The customer-service part of a plugin, as GodSDKCService invokes it by name.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.CServiceListener;

public interface CServicePluginProtocol {
    void chat(Activity activity, String params, CServiceListener listener);

    void setEnvParams(Activity activity, String params, CServiceListener listener);

    void getOfflineMsgNum(Activity activity, String params, CServiceListener listener);

    /**
     * @return 频道号，多个用 , _ - ; 分隔
     */
    String getChatChannel();
}
