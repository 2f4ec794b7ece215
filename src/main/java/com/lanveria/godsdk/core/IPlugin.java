/*
 * What the analytics and customer-service services share: their plugin type, debug mode and the
 * special methods a plugin may offer beyond its protocol.
 */
package com.lanveria.godsdk.core;

import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.utils.Debug;

import java.util.Map;

public interface IPlugin extends Debug.Owner {
    PluginType getPluginType();

    void setDebugMode(boolean mode);

    boolean isSupportMethod(String methodName);

    boolean isSupportMethod(String channel, String methodName);

    Object callSpecialMethod(String methodName, Map params, SpecialMethodListener listener);

    Object callSpecialMethod(String channel, String methodName, Map params, SpecialMethodListener listener);
}
