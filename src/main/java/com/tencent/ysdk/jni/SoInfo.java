package com.tencent.ysdk.jni;

/**
 * Version of the SDK's native part. It is released together with the SDK, under the same number.
 */
public class SoInfo {
    private static final String VERSION = "1.8.20";

    public static String getVersion() {
        return VERSION;
    }
}
