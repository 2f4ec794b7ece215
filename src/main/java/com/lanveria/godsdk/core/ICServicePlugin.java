/*
 * The customer-service service as the game calls it.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.CServiceListener;

import java.util.Set;

public interface ICServicePlugin extends IPlugin {
    void enterChat(Activity activity, String params, String chatChannel);

    void enterChat(Activity activity, String params);

    void setEnvParams(Activity activity, String params);

    void setEnvParams(Activity activity, String params, String chatChannel);

    void getOfflineMsgNum(Activity activity, String params);

    void getOfflineMsgNum(Activity activity, String params, String chatChannel);

    /**
     * onError then receives a CallbackStatus and the name of the chat channel it concerns.
     */
    void setCServiceListener(CServiceListener callback);

    /**
     * A Set, so each channel name appears only once.
     */
    Set<String> getSupportingChatChannels();

    String getDefaultChatChannel();
}
