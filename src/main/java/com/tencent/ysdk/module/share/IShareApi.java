/*
 * Lists the share calls the game can make: image shares take a Bitmap, URL shares a thumbnail URL
 * and a target URL, each aimed at QQ friends, QZone, WX friends or the WX timeline, plus one
 * untargeted share. A ShareCallBack is registered through regShareCallBack, and onActivityResult
 * and checkWXCallBack take incoming activity results and intents.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Share API handed to the game. extInfo is echoed back in the ShareRet.
 */
public interface IShareApi {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean checkWXCallBack(Intent intent);

    /**
     * Names no target platform, unlike the shareTo methods.
     */
    void share(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQQFriend(Bitmap bitmap, String title, String desc, String extInfo);

    void shareToQZone(Bitmap bitmap, String title, String desc, String extInfo);

    void shareURLToWXFriend(String title, String desc, String thumbUrl, String targetUrl, String extInfo);

    void shareURLToWXTimeline(String title, String desc, String thumbUrl, String targetUrl, String extInfo);

    void shareURLToQQFriend(String title, String desc, String thumbUrl, String targetUrl, String extInfo);

    void shareURLToQZone(String title, String desc, String thumbUrl, String targetUrl, String extInfo);

    void regShareCallBack(ShareCallBack callBack);

    void captureScreen();

    void setScreenCapturer(IScreenImageCapturer capturer);
}
