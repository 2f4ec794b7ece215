/*
 * Reports a failed special-method call with its status and data.
 */
package com.lanveria.godsdk.callback;

public interface SpecialMethodListener {
    void onCallFailed(CallbackStatus status, Object data);
}
