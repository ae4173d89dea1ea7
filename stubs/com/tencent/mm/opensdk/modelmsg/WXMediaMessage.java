/*
 * Stand-in for the WeChat SDK's message: the game's tag and its own data (messageExt), or what a
 * share sends: title, description, a thumbnail and the shared object (a picture or a web page).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries. */
    public interface IMediaObject {
    }

    public String mediaTagName;
    public String messageExt;
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
