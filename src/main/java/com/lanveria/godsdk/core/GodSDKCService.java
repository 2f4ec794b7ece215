/*
 * Routes customer-service requests to whichever configured plugin declares the requested chat
 * channel: entering a chat, setting environment parameters, reading the offline message count, and
 * calling arbitrary special methods. On first use, a map from channel string to plugin class name
 * is built by asking each customer-service plugin for its getChatChannel string and splitting it.
 * Each request resolves its channel through that map to a plugin object via GodSDK, takes the
 * object's CUSTOMSERVICE sub-plugin and invokes the matching method reflectively, passing the one
 * shared CServiceListener. Errors reach that listener on the main thread, with a main status fixed
 * per operation and a sub status of -2 or -4, so the listener must be set first for any error to
 * be seen.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;
import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.CServicePluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GodSDKCService implements ICServicePlugin {

	private static final String TAG = "GodSDKCService";
	/**
	 * Passed to ReflectUtils as the class on which chat, setEnvParams, getOfflineMsgNum and
	 * getChatChannel are looked up, so these calls go through the protocol's signatures rather
	 * than the concrete plugin class.
	 */
	private static final Class CSERVICE_PLUGIN_PROTOCOL = CServicePluginProtocol.class;

	/**
	 * Shared by every request and also handed to the plugin as its callback; while it is null,
	 * every error report here is dropped.
	 */
	private CServiceListener mCServiceListener = null;
	/**
	 * Only stored and returned by the debug-mode accessors; nothing in this class reads it
	 * otherwise.
	 */
	private boolean mDebugMode = false;
	private Debug mDebug = new Debug(this);

	/**
	 * Channel to plugin class name, built once by initSupporingChatChannels and never rebuilt
	 * afterwards; it is set only once it is filled.
	 */
	private volatile Map<String, String> mSupportingChatChannelsMap;
	/**
	 * Channels in configuration order; the first element is the default channel, and a channel
	 * declared twice appears twice.
	 */
	private List<String> mChatChannelPriorityList;

	private static volatile GodSDKCService instance = null;

	/**
	 * The unsynchronized null check skips the lock once the instance exists, and syncInit repeats
	 * the check under the class lock so only one instance is created.
	 */
	public static GodSDKCService getInstance() {
		if (instance == null) {
			syncInit();
		}
		return instance;
	}

	private static synchronized void syncInit() {
		if (instance == null) {
			instance = new GodSDKCService();
		}
	}

	private GodSDKCService() {
	}

	/**
	 * 进入客服
	 * @param activity 调用此方法的Activity
	 * @param params 客服参数
	 * @param chatChannel 频道号
	 */
	@Override
	public void enterChat(final Activity activity, String params, final String chatChannel) {
		mDebug.i("GodSDKCService.enterChat parmas == " + params + ", chatChannel = " + chatChannel);
		// When GodSDK is not initialized, an error with sub status -4 is posted to the main
		// thread, and the request stops there.
		if (!GodSDK.getInstance().isInitSuccess()) {
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100100);
						status.setSubStatus(-4);
						status.setMsg("进入客服失败，GodSDK未初始化");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
			return;
		}
		requestChat(activity, chatChannel, params);
	}

	/**
	 * 进入客服：频道号取自参数中的CServiceChannel字段，参见{@link GodSDKCService#enterChat(Activity, String,
	 * String)}
	 * 
	 * @param activity 调用此方法的 Activity
	 * @param params 客服参数
	 */
	@Override
	public void enterChat(Activity activity, String params) {
		try {
			// The channel comes from the CServiceChannel field of the params JSON; invalid JSON or
			// a missing field throws JSONException, which is reported at once on the caller's
			// thread with a null channel rather than posted to the main thread.
			String chatChannel = new JSONObject(params).getString("CServiceChannel");
			enterChat(activity, params, chatChannel);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(100100);
			status.setSubStatus(-2);
			status.setMsg("客服参数异常，没有CServiceChannel字段");
			if (mCServiceListener != null) {
				mCServiceListener.onError(status, null);
			}
		}
	}

	/**
	 * An unknown channel gives a null class name from the map; any exception from the lookup, from
	 * a missing plugin or from the reflective call is caught and posted as main status 100100 with
	 * sub status -2.
	 */
	private void requestChat(final Activity activity, final String chatChannel, String params) {
		try {
			SDKPluginProtocol sdkPluginObject = getPluginObjectByChatChannel(chatChannel);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);
			// The plugin receives the params string unchanged, together with the shared listener,
			// which it uses to report its own results.
			ReflectUtils.invokeMethod(CSERVICE_PLUGIN_PROTOCOL, "chat", new Class[] {
					Activity.class, String.class, CServiceListener.class }, customServicePlugin,
					new Object[] { activity, params, mCServiceListener });
		} catch (Exception e) {
			mDebug.e("GodSDKCService.requestChat Exception", e);
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100100);
						status.setSubStatus(-2);
						status.setMsg("请求进入客服异常");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
		}
	}

	/**
	 * 设置环境：频道号取自参数中的CServiceChannel字段，参见setEnvParams(Activity, String, String)
	 * 
	 * @param activity 调用此方法的 Activity
	 * @param params 客服参数
	 */
	@Override
	public void setEnvParams(final Activity activity, final String params) {
		try {
			// Same parsing as enterChat, but failures use main status 100200.
			String chatChannel = new JSONObject(params).getString("CServiceChannel");
			setEnvParams(activity, params, chatChannel);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(100200);
			status.setSubStatus(-2);
			status.setMsg("客服参数异常，没有CServiceChannel字段");
			if (mCServiceListener != null) {
				mCServiceListener.onError(status, null);
			}
		}
	}

	@Override
	public void setEnvParams(final Activity activity, final String params, final String chatChannel) {
		mDebug.i("GodSDKCService.setEnvParams parmas == " + params + ", chatChannel = " + chatChannel);
		// Same check as enterChat with main status 100200; requestSetEnv runs only when it passes.
		if (!GodSDK.getInstance().isInitSuccess()) {
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100200);
						status.setSubStatus(-4);
						status.setMsg("进入客服失败，GodSDK未初始化");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
			return;
		}
		requestSetEnv(activity, chatChannel, params);
	}

	/**
	 * Follows the same route as requestChat, but invokes setEnvParams and reports failures under
	 * 100200.
	 */
	private void requestSetEnv(final Activity activity, final String chatChannel, String params) {
		try {
			SDKPluginProtocol sdkPluginObject = getPluginObjectByChatChannel(chatChannel);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);
			ReflectUtils.invokeMethod(CSERVICE_PLUGIN_PROTOCOL, "setEnvParams", new Class[] {
					Activity.class, String.class, CServiceListener.class }, customServicePlugin,
					new Object[] { activity, params, mCServiceListener });
		} catch (Exception e) {
			mDebug.e("GodSDKCService.setEnvParams Exception", e);
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100200);
						status.setSubStatus(-2);
						status.setMsg("请求进入客服异常");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
		}
	}

	/**
	 * 获取未读消息数量：频道号取自参数中的CServiceChannel字段，参见getOfflineMsgNum(Activity, String, String)
	 * 
	 * @param activity 调用此方法的 Activity
	 * @param params 客服参数
	 */
	@Override
	public void getOfflineMsgNum(final Activity activity, final String params) {
		try {
			// Same parsing as enterChat, with main status 100300 for a missing field.
			String chatChannel = new JSONObject(params).getString("CServiceChannel");
			getOfflineMsgNum(activity, params, chatChannel);
		} catch (JSONException e) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(100300);
			status.setSubStatus(-2);
			status.setMsg("客服参数异常，没有CServiceChannel字段");
			if (mCServiceListener != null) {
				mCServiceListener.onError(status, null);
			}
		}
	}

	@Override
	public void getOfflineMsgNum(final Activity activity, final String params,
			final String chatChannel) {
		mDebug.i("GodSDKCService.getOfflineMsgNum parmas == " + params + ", chatChannel = "
				+ chatChannel);
		// Same initialization check with main status 100300; a failure ends the request there.
		if (!GodSDK.getInstance().isInitSuccess()) {
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100300);
						status.setSubStatus(-4);
						status.setMsg("进入客服失败，GodSDK未初始化");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
			return;
		}
		requestGetOfflineMsg(activity, chatChannel, params);
	}

	/**
	 * Follows the same route as requestChat, invoking getOfflineMsgNum and reporting failures
	 * under 100300.
	 */
	private void requestGetOfflineMsg(final Activity activity, final String chatChannel,
			String params) {
		try {
			SDKPluginProtocol sdkPluginObject = getPluginObjectByChatChannel(chatChannel);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);
			ReflectUtils.invokeMethod(CSERVICE_PLUGIN_PROTOCOL, "getOfflineMsgNum", new Class[] {
					Activity.class, String.class, CServiceListener.class }, customServicePlugin,
					new Object[] { activity, params, mCServiceListener });
		} catch (Exception e) {
			mDebug.e("GodSDKCService.requestGetOfflineMsg Exception", e);
			if (mCServiceListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(100300);
						status.setSubStatus(-2);
						status.setMsg("请求进入客服异常");
						mCServiceListener.onError(status, chatChannel);
					}
				});
			}
		}
	}

	/**
	 * 设置监听回调
	 */
	@Override
	public void setCServiceListener(CServiceListener callback) {
		// Every later request, and every plugin call made after this, gets the new listener.
		this.mCServiceListener = callback;
	}

	/**
	 * 获取监听回调
	 */
	public CServiceListener getCServiceListener() {
		return mCServiceListener;
	}

	/**
	 * 获取客服插件支持的所有聊天频道
	 * 
	 * @return 返回包含所有聊天频道号的集合
	 */
	@Override
	public Set<String> getSupportingChatChannels() {
		// Returns the live key set of the channel map, building the map on the first call.
		return getSupportingChatChannelsMap().keySet();
	}

	/**
	 * The unsynchronized check means the lock is taken only while the map is still unbuilt.
	 */
	private Map<String, String> getSupportingChatChannelsMap() {
		if (mSupportingChatChannelsMap == null) {
			initSupporingChatChannels();
		}
		return mSupportingChatChannelsMap;
	}

	private synchronized void initSupporingChatChannels() {
		if (mSupportingChatChannelsMap == null) {
			// The field is set after the loop, so no caller sees a map still being filled; an
			// exception inside the try keeps the channels added so far, and later calls do not
			// rebuild the map.
			Map<String, String> supportingChatChannelsMap = new HashMap<String, String>();
			try {
				// Passes this service to GodSDK to obtain the plugin entries to scan.
				List<GodSDKConfigParser.Plugin> plugins = GodSDK.getInstance().getPluginListByType(this);
				for (GodSDKConfigParser.Plugin plugin : plugins) {
					String pluginClassName = plugin.getClassName();
					String chatChannels = getChatChannelByClassName(pluginClassName).trim();

					if (TextUtils.isEmpty(chatChannels)) {
						continue;
					} else {
						// The separators are comma, underscore, hyphen and semicolon; for example
						// "a_b;c" yields a, b and c, and "a,,b" yields a, an empty piece and b,
						// with the empty piece skipped below.
						String[] chatChannelArray = chatChannels.split("[,_\\-;]");

						for (String chatChannel : chatChannelArray) {
							if (!TextUtils.isEmpty(chatChannel)) {
								// If two plugins declare the same channel, the plugin scanned last
								// owns it.
								supportingChatChannelsMap.put(chatChannel, pluginClassName);
							}
						}
					}
				}
			} catch (Exception e) {
				mDebug.e("initSupporingChatChannels Exception", e);
			}
			mSupportingChatChannelsMap = supportingChatChannelsMap;
		}
	}

	/**
	 * Calls getChatChannel on the plugin's CUSTOMSERVICE object with no arguments and returns its
	 * string, or an empty string if any step throws.
	 */
	private String getChatChannelByClassName(String pluginClassName) {
		try {
			SDKPluginProtocol sdkPluginObject = GodSDK.getInstance().getPluginObjectByClassName(
					pluginClassName);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);
			return (String) ReflectUtils.invokeMethod(
					CSERVICE_PLUGIN_PROTOCOL, "getChatChannel", null, customServicePlugin, null);
		} catch (Exception e) {
			mDebug.e("getChatChannelByClassName Exception", e);
			return "";
		}
	}

	/**
	 * The class name is null for an unregistered channel; callers catch whatever
	 * getPluginObjectByClassName or later steps throw.
	 */
	private SDKPluginProtocol getPluginObjectByChatChannel(String chatChannel) throws Exception {
		String pluginClassName = getSupportingChatChannelsMap().get(chatChannel);
		return GodSDK.getInstance().getPluginObjectByClassName(pluginClassName);
	}

	/**
	 * 获得默认的客服插件频道
	 * 
	 * @return 优先级列表中的第一个客服插件频道号，没有则返回null
	 */
	@Override
	public String getDefaultChatChannel() {
		// An empty list counts as unbuilt, so a configuration without channels rescans the plugins
		// on every call.
		if (mChatChannelPriorityList == null || mChatChannelPriorityList.size() == 0) {
			initDefaultChatChannelPriorityList();
		}
		mDebug.i("getDefaultChatChannelTag mChatChannelPriorityList == " + mChatChannelPriorityList);
		if (mChatChannelPriorityList != null && mChatChannelPriorityList.size() > 0) {
			return mChatChannelPriorityList.get(0);
		}
		return null;
	}

	/**
	 * Unlike the channel map, this scans GodSDK's full plugin list and filters entries by their
	 * pluginType bit mask.
	 */
	private synchronized void initDefaultChatChannelPriorityList() {
		if (mChatChannelPriorityList == null) {
			mChatChannelPriorityList = new ArrayList<String>();
		}
		List<GodSDKConfigParser.Plugin> plugins = GodSDK.getInstance().getPluginList();
		try {
			int pluginType = 0;
			for (GodSDKConfigParser.Plugin plugin : plugins) {
				try {
					pluginType = Integer.valueOf(plugin.getPluginType());
					// A plugin qualifies only when every bit of this service's type is set in its
					// pluginType; for example, if that type were 4, a pluginType of 6 (binary 110)
					// would qualify and 2 (binary 010) would not.
					if ((pluginType & getPluginType().getType()) == getPluginType().getType()) {
						String chatChannels = getChatChannelByClassName(plugin.getClassName())
								.trim();
						if (TextUtils.isEmpty(chatChannels)) {
							continue;
						} else {
							String[] chatChannelArray = chatChannels.split("[,_\\-;]");
							for (String chatChannel : chatChannelArray) {
								if (!TextUtils.isEmpty(chatChannel)) {
									mChatChannelPriorityList.add(chatChannel);
								}
							}
						}
						mDebug.i("initDefaultChatChannelPriorityList ChatChannels list="
								+ Arrays.asList(mChatChannelPriorityList));
					}
				} catch (NumberFormatException e) {
					mDebug.e(
							"initDefaultChatChannelPriorityList Plugin Type NumberFormatException plugin.getPluginType() = "
									+ plugin.getPluginType(), e);
				}
			}
		} catch (Exception e) {
			mDebug.e("initDefaultChatChannelPriorityList Exception", e);
		}

	}

	/**
	 * 判断默认客服插件是否支持某个方法
	 * 
	 * @param methodName 方法名字
	 * @return true：默认客服插件支持此此方法 false：默认客服插件不支持此此方法
	 */
	@Override
	public boolean isSupportMethod(String methodName) {
		// With no default channel, there is no plugin to ask, so the answer is false.
		String chatChannelTagStr = getDefaultChatChannel();
		if (TextUtils.isEmpty(chatChannelTagStr)) {
			return false;
		} else {
			return isSupportMethod(chatChannelTagStr, methodName);
		}
	}

	@Override
	public boolean isSupportMethod(String chatChannel, String methodName) {
		String pluginClassName = null;
		Method method;
		try {
			pluginClassName = getSupportingChatChannelsMap().get(chatChannel);
			SDKPluginProtocol sdkPluginObject = GodSDK.getInstance().getPluginObjectByClassName(
					pluginClassName);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);

			// The name is replaced by the runtime class of the sub-plugin, so the method is looked
			// up on the concrete class rather than on the protocol.
			pluginClassName = customServicePlugin.getClass().getName();
			mDebug.i("isSupportMethod className == "
					+ pluginClassName
					+ " isLocalClass == "
					+ customServicePlugin.getClass().isLocalClass()
					+ ", isMemberClass == "
					+ customServicePlugin.getClass().isMemberClass());

			// A method counts only if its parameter types are exactly Map and
			// SpecialMethodListener; a lookup exception also yields false.
			method = ReflectUtils.getMethod(pluginClassName, methodName, new Class[] {
					Map.class, SpecialMethodListener.class });
		} catch (Exception e) {
			mDebug.e("isSupportMethod Exception", e);
			return false;
		}

		return method != null;
	}

	@Override
	public Object callSpecialMethod(String methodName, Map map, SpecialMethodListener listener) {
		// Without a default channel, this returns null and does not notify the listener.
		String chatChannelTagStr = getDefaultChatChannel();
		if (TextUtils.isEmpty(chatChannelTagStr)) {
			return null;
		} else {
			return callSpecialMethod(chatChannelTagStr, methodName, map, listener);
		}
	}

	@Override
	public Object callSpecialMethod(String chatChannel, String methodName, Map map,
			final SpecialMethodListener listener) {
		// Holds the plugin method's return value, or null when the call fails; a failure also
		// sends onCallFailed with main status 30100 and sub status -2 to the listener on the main
		// thread.
		Object retObject = null;
		try {
			String pluginClassName = getSupportingChatChannelsMap().get(chatChannel);
			SDKPluginProtocol sdkPluginObject = GodSDK.getInstance().getPluginObjectByClassName(
					pluginClassName);
			Object customServicePlugin = sdkPluginObject.getPluginByType(PluginType.CUSTOMSERVICE);

			// As in isSupportMethod, the concrete class is used so that plugin-specific methods
			// outside the protocol can be found.
			pluginClassName = customServicePlugin.getClass().getName();
			retObject = ReflectUtils.invokeMethod(pluginClassName, methodName,
					new Class[] { Map.class, SpecialMethodListener.class }, customServicePlugin,
					new Object[] { map, listener });
		} catch (Exception e) {
			mDebug.e("callSpecialMethod " + methodName + "Exception", e);
			if (listener != null) {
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
		return retObject;
	}

	@Override
	public PluginType getPluginType() {
		// This constant type is both the bit mask used in initDefaultChatChannelPriorityList and
		// the key for extracting each plugin's customer-service part.
		return PluginType.CUSTOMSERVICE;
	}

	/**
	 * 设置DebugMode
	 * 
	 * @param mode true：进入DebugMode false：退出DebugMode
	 */
	@Override
	public void setDebugMode(boolean mode) {
		mDebugMode = mode;
	}

	/**
	 * 获取DebugMode
	 * 
	 * @return true：在DebugMode中 false：不在DebugMode中
	 */
	@Override
	public boolean getDebugMode() {
		return mDebugMode;
	}

	@Override
	public String getDebugTag() {
		return TAG;
	}
}
