package com.tencent.ysdk.framework.dynamic.manager;

import com.tencent.ysdk.framework.YSDKFrameworkInfo;

/**
 * Host-side record of the loaded plug-in. The version stays 0 while the SDK runs built in rather
 * than loaded as a plug-in.
 */
public class PluginManager {
    public static final int PLUGIN_HOST_VERSION = YSDKFrameworkInfo.YSDK_PLUGIN_HOST_VERSION;

    private static final PluginManager instance = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return instance;
    }

    public int getLoadedPluginVersion() {
        return 0;
    }
}
