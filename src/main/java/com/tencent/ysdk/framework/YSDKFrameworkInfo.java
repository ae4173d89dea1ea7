package com.tencent.ysdk.framework;

/**
 * Version of the host framework that loads the SDK plug-in.
 */
public class YSDKFrameworkInfo {
    public static final int YSDK_PLUGIN_HOST_VERSION = 1;
}
