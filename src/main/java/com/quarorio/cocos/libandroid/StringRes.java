/*
 * String resource identifiers for the analytics app key and the channel name.
 */
package com.quarorio.cocos.libandroid;

public final class StringRes {
    public static final int channelName = 0x7f0f0000;
    public static final int appKey = 0x7f0f0088;
}
