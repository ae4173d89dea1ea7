/*
 * Layout resource identifiers: mainLayout hosts the web page screens, confirmLayout the agreement
 * screen.
 */
package com.quarorio.cocos.libandroid;

public final class LayoutRes {
    public static final int confirmLayout = 0x7f0c001c;
    public static final int mainLayout = 0x7f0c001d;
    public static final int dialogLayout = 0x7f0c0048;
    public static final int toastLayout = 0x7f0c0049;
}
