/*
 * Stand-in for the statistics library's configuration entry point (no registry here serves it).
 * It keeps what the app tells it (app key, channel, pre-init and init state) and logs it; it sends
 * nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";

    public static boolean logEnabled;
    public static boolean preInitialized;
    public static boolean initialized;
    public static String appKey;
    public static String channel;
    public static int deviceType;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInitialized = true;
        log("preInit appKey=" + key + " channel=" + channelName);
    }

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
        initialized = true;
        log("init appKey=" + key + " channel=" + channelName + " deviceType=" + type);
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
