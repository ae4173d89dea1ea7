package com.tencent.ysdk.api;

import com.tencent.ysdk.libware.file.Logger;

import java.lang.reflect.Method;

/**
 * Public static face of the SDK. Each call goes to the package-private
 * com.tencent.ysdk.shell.framework.YSDKInnerApi method of the same name.
 */
public class YSDKApi {
    private static final String INNER_API = "com.tencent.ysdk.shell.framework.YSDKInnerApi";

    private YSDKApi() {
    }

    /** Calls the no-argument static YSDKInnerApi method; null when the call fails. */
    private static Object callInner(String name) {
        try {
            Method method = Class.forName(INNER_API).getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Exception e) {
            Logger.e("YSDK", e);
            return null;
        }
    }

    public static void autoLogin() {
        callInner("autoLogin");
    }

    public static void logout() {
        callInner("logout");
    }

    public static String getQImei() {
        return (String) callInner("getQImei");
    }

    public static String getQImei36() {
        return (String) callInner("getQImei36");
    }

    public static String getRegisterChannelId() {
        return (String) callInner("getRegisterChannelId");
    }

    public static String getVersion() {
        return (String) callInner("getVersion");
    }
}
