/*
 * The analytics part of a plugin, as GodSDKAnalytics invokes it by name.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface AnalyticsPluginProtocol {
    void setSessionContinueMillis(long interval);

    void onResumeSession(Activity activity);

    void onPauseSession(Activity activity);

    void onKillProcess(Context context);

    /**
     * Unlike IAnalyticsPlugin.onEvent, this takes a channel before the activity.
     */
    void onEvent(String channel, Activity activity, String eventId);

    /**
     * A raw Map, so the attributes' types are not fixed here.
     */
    void onEvent(Activity activity, String eventId, Map map);

    /**
     * A Boolean object parameter, so a lookup by name must pass Boolean.class, not boolean.class.
     */
    void setCatchUncaughtExceptions(Context context, Boolean enabled);

    void reportError(Context context, String errorId, String message);

    void reportError(Context context, String errorId, Throwable e);

    /**
     * @return 渠道名，多个用 , _ - ; 分隔
     */
    String getAnalyticName();
}
