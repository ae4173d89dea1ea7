/*
 * Holds a single integer resource identifier, miscResId, as a constant.
 */
package com.quarorio.cocos.libandroid;

public final class MiscRes {
    public static final int miscResId = 0x7f1000ce;
}
