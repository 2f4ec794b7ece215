/*
 * Stand-in for the analytics and customer-service plugins, whose services are outside servers.
 * One plugin serves both types: every protocol call is written to the log with its arguments, under
 * the tag LocalLogPlugin. Analytics channels: localLog and localBackup; chat channels: localChat and
 * localHelp. Its one special method is logParams(Map, SpecialMethodListener).
 */
package com.lanveria.godsdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;
import com.lanveria.godsdk.protocol.CServicePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.Map;

public class LocalLogPlugin implements SDKPluginProtocol, AnalyticsPluginProtocol, CServicePluginProtocol {
    private static final String TAG = "LocalLogPlugin";

    private static void log(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, line.append(')').toString());
    }

    @Override
    public Object getPluginByType(PluginType type) {
        return this;
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        log("setSessionContinueMillis", interval);
    }

    @Override
    public void onResumeSession(Activity activity) {
        log("onResumeSession", activity);
    }

    @Override
    public void onPauseSession(Activity activity) {
        log("onPauseSession", activity);
    }

    @Override
    public void onKillProcess(Context context) {
        log("onKillProcess", context);
    }

    @Override
    public void onEvent(String channel, Activity activity, String eventId) {
        log("onEvent", channel, activity, eventId);
    }

    @Override
    public void onEvent(Activity activity, String eventId, Map map) {
        log("onEvent", activity, eventId, map);
    }

    @Override
    public void setCatchUncaughtExceptions(Context context, Boolean enabled) {
        log("setCatchUncaughtExceptions", context, enabled);
    }

    @Override
    public void reportError(Context context, String errorId, String message) {
        log("reportError", context, errorId, message);
    }

    @Override
    public void reportError(Context context, String errorId, Throwable e) {
        log("reportError", context, errorId, e);
    }

    @Override
    public String getAnalyticName() {
        return "localLog,localBackup";
    }

    @Override
    public void chat(Activity activity, String params, CServiceListener listener) {
        log("chat", activity, params, listener);
    }

    @Override
    public void setEnvParams(Activity activity, String params, CServiceListener listener) {
        log("setEnvParams", activity, params, listener);
    }

    @Override
    public void getOfflineMsgNum(Activity activity, String params, CServiceListener listener) {
        log("getOfflineMsgNum", activity, params, listener);
    }

    @Override
    public String getChatChannel() {
        return "localChat;localHelp";
    }

    public Object logParams(Map params, SpecialMethodListener listener) {
        log("logParams", params, listener);
        return params.size();
    }
}
