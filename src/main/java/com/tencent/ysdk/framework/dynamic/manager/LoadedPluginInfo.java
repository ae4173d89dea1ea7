package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * What the host hands over when it has loaded the plug-in: the plug-in's own context.
 */
public class LoadedPluginInfo {
    public Context mPluginContext;
}
