/*
 * The plugin SDK core. init reads the plugin configuration from the app's assets, creates each
 * listed plugin by its class name and keeps the objects by class name for the services, which
 * look them up per call. getPluginListByType gives the configured entries whose pluginType holds
 * every bit of a service's type.
 */
package com.lanveria.godsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As the Debug owner it gives mDebug its tag and debug mode.
 */
public class GodSDK implements Debug.Owner {
    private static final String TAG = "GodSDK";
    // assets中的插件配置文件
    private static final String CONFIG_FILE = "GodSDKConfig.xml";

    private static GodSDK instance = null;

    private final Debug mDebug = new Debug(this);
    private boolean mInitSuccess = false;
    private List<GodSDKConfigParser.Plugin> mPluginList = new ArrayList<>();
    private final Map<String, SDKPluginProtocol> mPluginObjectMap = new HashMap<>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one object.
     */
    public static synchronized GodSDK getInstance() {
        if (instance == null) {
            instance = new GodSDK();
        }
        return instance;
    }

    private GodSDK() {
    }

    public synchronized void init(Context context) {
        // Once init has succeeded, later calls do nothing.
        if (mInitSuccess) {
            return;
        }
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            List<GodSDKConfigParser.Plugin> pluginList = GodSDKConfigParser.parse(in, "UTF-8");
            for (GodSDKConfigParser.Plugin plugin : pluginList) {
                String className = plugin.getClassName();
                if (!TextUtils.isEmpty(className)) {
                    // Each class needs a public no-arg constructor and must implement
                    // SDKPluginProtocol; any exception ends the loop. A repeated class name
                    // replaces the earlier object.
                    mPluginObjectMap.put(className, (SDKPluginProtocol) Class.forName(className).newInstance());
                }
            }
            // The list is stored, and init counts as successful, only after every plugin object
            // was created; after a failure a later init call tries again.
            mPluginList = pluginList;
            mInitSuccess = true;
        } catch (Exception e) {
            // Debug.e logs even though the core's debug mode is off.
            mDebug.e("GodSDK.init Exception", e);
        }
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }

    public List<GodSDKConfigParser.Plugin> getPluginList() {
        return mPluginList;
    }

    public List<GodSDKConfigParser.Plugin> getPluginListByType(IPlugin plugin) {
        int type = plugin.getPluginType().getType();
        List<GodSDKConfigParser.Plugin> result = new ArrayList<>();
        for (GodSDKConfigParser.Plugin entry : mPluginList) {
            try {
                // pluginType is a decimal string, and an entry is kept when it has every bit of
                // the type: "3" & 2 == 2 keeps it for CUSTOMSERVICE, while "1" & 2 == 0 drops it.
                // Before a successful init the list is empty, so the result is empty.
                if ((Integer.valueOf(entry.getPluginType()) & type) == type) {
                    result.add(entry);
                }
            } catch (NumberFormatException e) {
                // An entry whose pluginType is not a number is logged and skipped instead of
                // ending the search.
                mDebug.e("getPluginListByType pluginType = " + entry.getPluginType(), e);
            }
        }
        return result;
    }

    public SDKPluginProtocol getPluginObjectByClassName(String className) {
        return mPluginObjectMap.get(className);
    }

    public Debug getDebugger() {
        return mDebug;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public boolean getDebugMode() {
        // 核心的调试日志关闭，错误日志总会输出
        return false;
    }

    @Override
    public String getDebugTag() {
        return TAG;
    }
}
