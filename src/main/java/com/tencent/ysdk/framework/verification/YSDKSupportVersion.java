package com.tencent.ysdk.framework.verification;

/**
 * Marks an API type or method with the SDK version that first supports it.
 */
public @interface YSDKSupportVersion {
    String value();
}
