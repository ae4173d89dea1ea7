package com.tencent.ysdk.framework.dynamic.manager;

/**
 * Plug-in download API handed to the game.
 */
public interface IPluginDownloadApi {
}
