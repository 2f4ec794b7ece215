/*
 * The kinds of plugin, one bit each; a configured pluginType may combine them.
 */
package com.lanveria.godsdk.core;

public enum PluginType {
    ANALYTICS(1),
    CUSTOMSERVICE(2);

    private final int type;

    PluginType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
