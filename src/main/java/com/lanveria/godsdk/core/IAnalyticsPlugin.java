/*
 * The analytics service as the game calls it.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * IPlugin adds the plugin type, debug mode and special-method calls to these analytics calls.
 */
public interface IAnalyticsPlugin extends IPlugin {
    void setSessionContinueMillis(long interval);

    void onResumeSession(Activity activity);

    void onPauseSession(Activity activity);

    void onKillProcess(Context context);

    /**
     * An event is sent with its id alone or, in the overload below, with string key-value
     * attributes.
     */
    void onEvent(Activity activity, String eventId);

    void onEvent(Activity activity, String eventId, Map<String, String> map);

    void setCatchUncaughtExceptions(Context context, boolean enabled);

    void reportError(Context context, String errorId, String message);

    void reportError(Context context, String errorId, Throwable e);

    String getAnalyticName();
}
