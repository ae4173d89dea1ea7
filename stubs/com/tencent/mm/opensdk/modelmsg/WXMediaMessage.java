/*
 * Stand-in for the WeChat SDK's message: the game's tag and its own data (messageExt).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String mediaTagName;
    public String messageExt;
}
