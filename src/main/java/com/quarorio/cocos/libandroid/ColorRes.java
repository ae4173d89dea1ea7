/*
 * Integer color resource identifiers; linkColor tints the two agreement links.
 */
package com.quarorio.cocos.libandroid;

public final class ColorRes {
    public static final int primaryColor = 0x7f06003f;
    public static final int linkColor = 0x7f060066;
}
