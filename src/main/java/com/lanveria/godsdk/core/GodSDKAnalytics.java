/*
 * Routes analytics calls to the analytics plugins listed in the GodSDK configuration and reaches
 * each plugin only through reflection. On first use it scans GodSDK's plugin list and keeps
 * entries whose type bits include the analytics bit. From those entries it builds a class-name
 * list, a channel priority list and a map from channel to plugin class name. Each public operation
 * has a channel-less form, which falls back to the first channel found, and a channel form, which
 * looks up the class, fetches the plugin object from GodSDK and invokes the matching protocol
 * method. Failures are logged and swallowed, so callers never see an exception.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GodSDKAnalytics implements IAnalyticsPlugin{
    private static final String TAG = "GodSDKAnalytics";
    private Debug mDebug;
    /**
     * Only stored and returned by the debug-mode accessors; nothing else in this class reads it.
     */
    private boolean mDebugMode=false;
    /**
     * The standard calls look up their methods on this interface by name and invoke them on the
     * plugin object, rather than on the plugin's concrete class.
     */
    private static final Class ANALYTICS_PLUGIN_PROTOCOL=AnalyticsPluginProtocol.class;
    /**
     * Created lazily by syncInit; getInstance reads it outside the lock.
     */
    private static volatile GodSDKAnalytics instance=null;
    /**
     * Class names of every analytics plugin in configuration order; index 0 is the one
     * getDefaultAnalyticClassName returns.
     */
    private List<String> mAnalyticsClassNamePriorityList;
    /**
     * Channel names in configuration order, with each plugin's names in the order its name string
     * lists them. Index 0 is the default channel used by all channel-less overloads, and
     * duplicates are kept.
     */
    private List<String> mAnalyticsChannelPriorityList;
    /**
     * Maps a channel name to a plugin class name; when two plugins claim the same channel, the
     * later one in the configuration overwrites the earlier.
     */
    private volatile Map<String,String> mSupportAnalyticsChannleMap;
    /**
     * Private so that getInstance is the only way to get an object; the Debug helper is handed
     * this instance.
     */
    private GodSDKAnalytics() {
        mDebug=new Debug(this);
    }
    /**
     * The unlocked null check skips synchronization once the instance exists; syncInit repeats the
     * check under the class lock so that two racing first calls still create only one object.
     */
    public static GodSDKAnalytics getInstance() {
        if (instance==null) {
            syncInit();
        }
        return instance;
    }
    private synchronized static void syncInit() {
        if (instance==null) {
            instance=new GodSDKAnalytics();
        }
    }
    
    /**
     * This type's bits are what every configuration entry's type is tested against when the lists
     * and the map are built.
     */
    @Override
    public PluginType getPluginType() {
        return PluginType.ANALYTICS;
    }
    @Override
    public void setDebugMode(boolean isDebugMode) {
        mDebugMode=isDebugMode;
    }
    @Override
    public boolean getDebugMode() {
        return mDebugMode;
    }
    //==========利用CONFIG文件的配置进行反射==============================
    //定位优先级最高的Analytics的类名
    private String getDefaultAnalyticClassName() {
        // The list is rebuilt whenever it is null or empty, so with no analytics plugin configured
        // every call rescans the plugin list and ends by returning null.
        if (mAnalyticsClassNamePriorityList==null||mAnalyticsClassNamePriorityList.size()==0) {
            initAnalyticClassNamePriorityList();
        }
        mDebug.i("getDefaultAnalyticClassName mAnalyticClassNamePriorityList == "+mAnalyticsClassNamePriorityList);
        if (mAnalyticsClassNamePriorityList!=null&&mAnalyticsClassNamePriorityList.size()>0) {
            return mAnalyticsClassNamePriorityList.get(0);
        }
        return null;
    }
    /**
     * The map is built only while the field is null. initSupportAnalyticChannleMap assigns the
     * field even when its scan finds nothing, so an empty result is kept and not retried.
     */
    private Map<String, String> getSupportAnalyticChannelMap() {
        if (mSupportAnalyticsChannleMap==null) {
            initSupportAnalyticChannleMap();
        }
        return mSupportAnalyticsChannleMap;
    }
    //记录所有支持的平台,key:channel,value:className
    private synchronized void initSupportAnalyticChannleMap() {
        Map<String, String> supportAnalyticsChannleMap=mSupportAnalyticsChannleMap;
        if (supportAnalyticsChannleMap==null) {
            // The map is created before the scan and set after it, so no caller sees it half
            // filled, and a failure part way through keeps whatever entries were already added.
            supportAnalyticsChannleMap=new HashMap<String, String>();
        }
        GodSDK godSDK=GodSDK.getInstance();
        List<GodSDKConfigParser.Plugin> pluginList = godSDK.getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    // The configuration holds the plugin type as text; a value that is not an
                    // integer is logged and only that plugin is skipped.
                    int pluginTypeInt=Integer.valueOf(plugin.getPluginType());
                    // This is a bitmask test: an entry qualifies when all bits of the analytics
                    // type are set, so combined types also match. For example, if the analytics
                    // type were 4 and an entry said 6, then 6 & 4 = 4 and the entry would count.
                    if ((pluginTypeInt&getPluginType().getType())==getPluginType().getType()) {
                        String className=plugin.getClassName();
                        if (!TextUtils.isEmpty(className)) {
                            // Channel names come from the plugin object itself, not from the
                            // configuration; a plugin whose name cannot be read gives an empty
                            // one and is skipped.
                            String channel=getAnalyticsChannelByClassName(className).trim();
                            if (TextUtils.isEmpty(channel)) {
                                continue;
                            }
                            // The name is split on commas, underscores, hyphens and semicolons, so
                            // one plugin can serve several channels. For example, "a_b;c" gives a,
                            // b and c, all mapped to this class; empty pieces from doubled
                            // separators are dropped below.
                            String [] channelArray=channel.split("[,_\\-;]");
                            for (String str : channelArray) {
                                if (!TextUtils.isEmpty(str)) {
                                    supportAnalyticsChannleMap.put(str, className);
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    mDebug.e("initSupportAnalyticChannleMap Plugin Type NumberFormatException plugin.getPluginType() = "+plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initSupportAnalyticChannleMap Exception", e);
        }
        mSupportAnalyticsChannleMap=supportAnalyticsChannleMap;
    }
    //定位优先级最高的AnalyticsChannel
    /*
     * 获取默认的AnalyticsChannel
     * @return 返回的Channel有可能为null
     */
    private String getDefaultAnalyticsChannel() {
        // Follows the same rebuild-when-empty rule as the class-name list, so a configuration
        // without analytics channels rescans on every call.
        if (mAnalyticsChannelPriorityList==null||mAnalyticsChannelPriorityList.size()==0) {
            initAnalyticsChannelPriorityList();
        }
        mDebug.i("getDefaultAnalyticChannel mAnalyticChannelPriorityList == "+mAnalyticsChannelPriorityList);
        if (mAnalyticsChannelPriorityList!=null&&mAnalyticsChannelPriorityList.size()>0) {
            return mAnalyticsChannelPriorityList.get(0);
        }
        return null;
    }
    /*
     * 初始化Analytics渠道优先级列表
    */
    private synchronized void initAnalyticsChannelPriorityList() {
        if (mAnalyticsChannelPriorityList==null) {
            // Scans are only started while the list is empty, so appending to an existing list
            // cannot mix in stale entries.
            mAnalyticsChannelPriorityList=new ArrayList<String>();
        }
        GodSDK godSDK=GodSDK.getInstance();
        List<GodSDKConfigParser.Plugin> pluginList = godSDK.getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    int pluginTypeInt=Integer.valueOf(plugin.getPluginType());
                    if ((pluginTypeInt&getPluginType().getType())==getPluginType().getType()) {
                        String className=plugin.getClassName();
                        if (!TextUtils.isEmpty(className)) {
                            String channel=getAnalyticsChannelByClassName(className).trim();
                            if (TextUtils.isEmpty(channel)) {
                                continue;
                            }
                            String [] channelArray=channel.split("[,_\\-;]");
                            for (String str : channelArray) {
                                if (!TextUtils.isEmpty(str)) {
                                    // Channels are appended without a duplicate check, so a
                                    // channel named by two plugins appears twice; only the first
                                    // position affects the default.
                                    mAnalyticsChannelPriorityList.add(str);
                                }
                            }
                            // Arrays.asList wraps the list object itself, so the log shows it
                            // nested inside one extra pair of brackets.
                            mDebug.i("initAnalyticsChannelPriorityList AdsChannels list="+Arrays.asList(mAnalyticsChannelPriorityList));
                        }
                    }
                } catch (NumberFormatException e) {
                    mDebug.e("initDefaultAnalyticsPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "+plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultAnalyticsPriorityList Exception", e);
        }
    }
    /**
     * Uses the same type filter as the channel scans but records class names straight from the
     * configuration, so it needs no plugin object and has no null-name failure path.
     */
    private synchronized void initAnalyticClassNamePriorityList() {
        if (mAnalyticsClassNamePriorityList==null) {
            mAnalyticsClassNamePriorityList=new ArrayList<String>();
        }
        GodSDK godSDK=GodSDK.getInstance();
        List<GodSDKConfigParser.Plugin> pluginList = godSDK.getPluginList();
        try {
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                try {
                    int pluginTypeInt=Integer.valueOf(plugin.getPluginType());
                    if ((pluginTypeInt&getPluginType().getType())==getPluginType().getType()) {
                        String className=plugin.getClassName();
                        if (!TextUtils.isEmpty(className)) {
                            mAnalyticsClassNamePriorityList.add(className);
                        }
                    }
                } catch (NumberFormatException e) {
                    mDebug.e("initDefaultAnalyticsPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "+plugin.getPluginType(), e);
                }
            }
        } catch (Exception e) {
            mDebug.e("initDefaultAnalyticsPriorityList Exception", e);
        }
    }
    /*
     * 获取默认的后台统计
    */
    private Object getDefaultAnalyticsObject() throws Exception{
        String defaultAnalyticClassName = getDefaultAnalyticClassName();
        return GodSDK.getInstance().getPluginObjectByClassName(defaultAnalyticClassName).getPluginByType(PluginType.ANALYTICS);
    }
    /**
     * Returns an empty string when the plugin object cannot be obtained or the reflective call
     * fails, so both scans skip that plugin and go on.
     */
    private String getAnalyticsChannelByClassName(String className) {
        try {
            Object defaultAnalyticsObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // Null parameter types and null arguments select the no-argument getAnalyticName.
            return (String)ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "getAnalyticName", null, defaultAnalyticsObj, null);
        } catch (Exception e) {
            mDebug.e("getAnalyticsChannelByClassName Exception", e);
            return "";
        }
    }
    //==============================================================
    @Override
    public boolean isSupportMethod(String methodName) {
        // Support is checked only against the default channel; when no channel exists the answer
        // is false.
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return false;
        }
        return isSupportMethod(defaultAnalyticsChannel, methodName);
    }

    @Override
    public boolean isSupportMethod(String channel, String methodName) {
        boolean isSupport=false;
        try {
            // An unknown channel gives a null class name. Any exception that follows is caught
            // below and turns the answer into false.
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            String pluginClassName = pluginObj.getClass().getName();
            mDebug.i("isSupportMethod className == "+pluginClassName+" isLocalClass == "+pluginObj.getClass().isLocalClass()+", isMemberClass == "+pluginObj.getClass().isMemberClass());
            // The lookup uses the plugin's concrete class and the exact signature (Map,
            // SpecialMethodListener), so a method with the same name but other parameters counts
            // as unsupported.
            Method method = ReflectUtils.getMethod(pluginClassName, methodName, new Class[]{Map.class,SpecialMethodListener.class});
            if (method !=null) {
                isSupport=true;
            }
        } catch (Exception e) {
            mDebug.e("isSupportMethod Exception", e);
            isSupport=false;
        }
        return isSupport;
    }

    @Override
    public Object callSpecialMethod(String methodName, Map params, SpecialMethodListener listener) {
        // A non-empty "analyticsChannel" entry in params chooses the channel. Otherwise the
        // default channel is used, and when there is none, null is returned without calling the
        // listener.
        String channel = (String)params.get("analyticsChannel");
        if (!TextUtils.isEmpty(channel)) {
            return callSpecialMethod(channel, methodName, params, listener);
        }
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return null;
        }
        return callSpecialMethod(defaultAnalyticsChannel, methodName, params, listener);
    }

    @Override
    public Object callSpecialMethod(String channel, String methodName, Map parms, SpecialMethodListener listener) {
        Object ret=null;
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            String pluginClassName = pluginObj.getClass().getName();
            // Invoked on the concrete class with the same signature that isSupportMethod checks;
            // the plugin's return value is passed back unchanged.
            ret = ReflectUtils.invokeMethod(pluginClassName, methodName, new Class[]{Map.class,SpecialMethodListener.class}, pluginObj, new Object[]{parms,listener});
        } catch (Exception e) {
            mDebug.e("callSpecialMethod "+methodName+" Exception ", e);
            // On failure the result is null. A listener, if given, is told on the main thread with
            // main status 30100 and sub status -2; without a listener the failure is only logged.
            if (listener!=null) {
                GodSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(30100);
                        status.setSubStatus(-2);
                        status.setMsg("callSpecialMethod发生异常");
                        listener.onCallFailed(status, null);
                    }
                });
            }
        }
        return ret;
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        // Like every channel-less overload below, this resolves the default channel first and does
        // nothing when there is none.
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        setSessionContinueMillis(defaultAnalyticsChannel, interval);
    }
    public void setSessionContinueMillis(String channel, long interval) {
        try {
            // All channel overloads share this chain: channel to class name through the map, class
            // name to GodSDK's plugin object, then that object's analytics plugin, which receives
            // the protocol call.
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // The parameter type given is primitive long; the value is boxed only to fit the
            // Object argument array.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "setSessionContinueMillis",new Class[]{long.class}, pluginObj, new Object[]{interval});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.setSessionContinueMillis Exception", e);
            return;
        }
        
    }
    @Override
    public void onResumeSession(Activity activity) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        // The channel comes first here, unlike the pause and kill overloads, which take it last.
        onResumeSession(defaultAnalyticsChannel, activity);
    }
    public void onResumeSession(String channel, Activity activity) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // Passes the Activity through unchanged; a null activity reaches the plugin as null.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onResumeSession",new Class[]{Activity.class}, pluginObj, new Object[]{activity});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.onResumeSession Exception", e);
            return;
        }
        
    }
    @Override
    public void onPauseSession(Activity activity) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        // The order here is activity and then channel, the reverse of the onResumeSession channel
        // overload.
        onPauseSession(activity, defaultAnalyticsChannel);
    }
    public void onPauseSession(Activity activity, String channel) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onPauseSession",new Class[]{Activity.class}, pluginObj, new Object[]{activity});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.onPauseSession Exception", e);
            return;
        }
    }
    @Override
    public void onKillProcess(Context context) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        // The order here is context and then channel, so the two-argument overload cannot be
        // confused with the one-argument interface method.
        onKillProcess(context, defaultAnalyticsChannel);
    }
    public void onKillProcess(Context context, String channel) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // Like the other channel overloads, a failure is only logged and the call returns
            // normally.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onKillProcess",new Class[]{Context.class}, pluginObj, new Object[]{context});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.onKillProcess Exception", e);
            return;
        }
    }
    @Override
    public void onEvent(Activity activity, String eventId) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        onEvent(activity, defaultAnalyticsChannel, eventId);
    }
    public void onEvent(Activity activity, String channel, String eventId) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // This overload passes the channel itself as the first argument of the protocol's
            // three-argument onEvent, so the plugin learns which of its channel names was chosen.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onEvent", new Class[]{String.class,Activity.class,String.class}, pluginObj, new Object[]{channel,activity,eventId});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.onEvent Exception", e);
            return;
        }
        
    }
    @Override
    public void onEvent(Activity activity, String eventId, Map<String, String> map) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        onEvent(activity, defaultAnalyticsChannel, eventId, map);
    }
    public void onEvent(Activity activity, String channel, String eventId, Map<String, String> map) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // Unlike the overload above, the channel is not forwarded; the plugin gets only the
            // activity, the event id and the attribute map.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "onEvent", new Class[]{Activity.class,String.class,Map.class}, pluginObj, new Object[]{activity,eventId,map});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.onEvent Exception", e);
            return;
        }
    }
    @Override
    public void setCatchUncaughtExceptions(Context context, boolean enabled) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        setCatchUncaughtExceptions(context, defaultAnalyticsChannel,enabled);
    }
    public void setCatchUncaughtExceptions(Context context, String channel, boolean enabled) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // The second parameter type is the wrapper Boolean, so the protocol method is looked
            // up with a Boolean parameter rather than primitive boolean.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "setCatchUncaughtExceptions", new Class[]{Context.class,Boolean.class}, pluginObj, new Object[]{context,enabled});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.setCatchUncaughtExceptions Exception", e);
            return;
        }
    }
    @Override
    public void reportError(Context context, String errorId, String message) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        reportError(context, defaultAnalyticsChannel, errorId, message);
    }
    public void reportError(Context context, String channel, String errorId, String message) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // The two reportError overloads differ only in the third parameter type, String or
            // Throwable, and that type selects which protocol method is invoked.
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "reportError", new Class[]{Context.class,String.class,String.class}, pluginObj, new Object[]{context,errorId,message});
        } catch (Exception e) {
            mDebug.e("GodSDKAnalytics.reportError Exception", e);
            return;
        }
    }
    @Override
    public void reportError(Context context, String errorId, Throwable e) {
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return;
        }
        reportError(context, defaultAnalyticsChannel, errorId, e);
    }
    public void reportError(Context context, String channel, String errorId, Throwable e) {
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "reportError", new Class[]{Context.class,String.class,Throwable.class}, pluginObj, new Object[]{context,errorId,e});
        } catch (Exception ex) {
            mDebug.e("GodSDKAnalytics.reportError Exception", ex);
            return;
        }
    }
    @Override
    public String getAnalyticName() {
        // Returns the name reported by the plugin that serves the default channel. If the plugin
        // returns the same string it did during the scan, the result is the whole unsplit string,
        // for example "a_b" even though the default channel is "a".
        String defaultAnalyticsChannel = getDefaultAnalyticsChannel();
        if (TextUtils.isEmpty(defaultAnalyticsChannel)) {
            return null;
        }
        return getAnalyticName(defaultAnalyticsChannel);
    }
    public String getAnalyticName(String channel) {
        String analyticName=null;
        try {
            String className = getSupportAnalyticChannelMap().get(channel);
            Object pluginObj = GodSDK.getInstance().getPluginObjectByClassName(className).getPluginByType(PluginType.ANALYTICS);
            // Null parameter types and null arguments select the no-argument protocol method.
            analyticName = (String) ReflectUtils.invokeMethod(ANALYTICS_PLUGIN_PROTOCOL, "getAnalyticName", null, pluginObj, null);
        } catch (Exception e) {
            // Any failure, including a channel missing from the map, yields null, the same result
            // as having no default channel.
            mDebug.e("GodSDKAnalytics.getAnalyticName Exception", e);
            return null;
        }
        return analyticName;
    }
	@Override
	public String getDebugTag() {
		// Returns the constant class tag and not a per-channel value.
		return TAG;
	}

}
