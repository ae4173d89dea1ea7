/*
 * Stand-in for the WeChat SDK's picture in a message: the picture file WeChat reads.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
