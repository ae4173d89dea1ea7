/*
 * Holds a single, lazily created PluginDownloadManager that serves as the game's
 * IPluginDownloadApi; the class adds no members of its own beyond getInstance.
 */
package com.tencent.ysdk.shell.framework.plugin;

import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;

/**
 * The plug-in download API object handed to the game.
 */
public class PluginDownloadManager implements IPluginDownloadApi {
    private static volatile PluginDownloadManager instance;

    private PluginDownloadManager() {
    }

    public static PluginDownloadManager getInstance() {
        // volatile on instance keeps other threads from seeing it before its constructor finishes.
        if (instance == null) {
            synchronized (PluginDownloadManager.class) {
                if (instance == null) {
                    instance = new PluginDownloadManager();
                }
            }
        }
        return instance;
    }
}
