package com.tencent.ysdk.shell.framework.network.crypto;

import hash.HashUtil;

/**
 * The "sig" request parameter: lower-case hex MD5 of timestamp + appid + openid + sdk version.
 */
public class SignatureGenerator {

    public static String generate(String timestamp, String appId, String openId, String sdkVersion) {
        return HashUtil.md5(timestamp + appId + openId + sdkVersion);
    }
}
