/*
 * A configured plugin: hands out its part for one plugin type.
 */
package com.lanveria.godsdk.protocol;

import com.lanveria.godsdk.core.PluginType;

public interface SDKPluginProtocol {
    Object getPluginByType(PluginType type);
}
