/*
 * Reports a customer-service failure with its status and chat channel.
 */
package com.lanveria.godsdk.callback;

public interface CServiceListener {
    void onError(CallbackStatus status, String chatChannel);
}
