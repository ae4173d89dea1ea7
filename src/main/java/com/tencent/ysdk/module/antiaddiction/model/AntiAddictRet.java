package com.tencent.ysdk.module.antiaddiction.model;

/**
 * An anti-addiction notice to show the player.
 */
public class AntiAddictRet {
    public String title = "";
    public String content = "";
}
