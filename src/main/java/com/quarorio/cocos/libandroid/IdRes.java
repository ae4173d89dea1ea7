package com.quarorio.cocos.libandroid;

/**
 * Hard-coded resource IDs; they must equal the IDs generated for this package.
 */
public final class IdRes {
    public static final int webView = 0x7f0a0001;
    public static final int closeButton = 0x7f0a0002;
    public static final int agreementText = 0x7f0a0003;
    public static final int splashContainer = 0x7f0a0004;
    public static final int refuseButton = 0x7f0a0005;
    public static final int agreeButton = 0x7f0a0006;
}
