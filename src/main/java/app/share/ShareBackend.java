/*
 * Lists the share operations that ShareManager forwards to. The module ShareManager finds under
 * the key share must implement this interface, and each ShareManager call goes to the same-named
 * method here with its arguments unchanged.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public interface ShareBackend {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean checkWXCallBack(Intent intent);

    void share(Bitmap bitmap, String title, String desc, String reportData);

    /**
     * These take the same bitmap, title, desc and reportData arguments as share.
     */
    void shareToWXFriend(Bitmap bitmap, String title, String desc, String reportData);

    void shareToWXTimeline(Bitmap bitmap, String title, String desc, String reportData);

    void shareToQQFriend(Bitmap bitmap, String title, String desc, String reportData);

    void shareToQZone(Bitmap bitmap, String title, String desc, String reportData);

    /**
     * The URL variants take thumbUrl and targetUrl strings in place of a bitmap.
     */
    void shareURLToWXFriend(String title, String desc, String thumbUrl, String targetUrl, String reportData);

    void shareURLToWXTimeline(String title, String desc, String thumbUrl, String targetUrl, String reportData);

    void shareURLToQQFriend(String title, String desc, String thumbUrl, String targetUrl, String reportData);

    void shareURLToQZone(String title, String desc, String thumbUrl, String targetUrl, String reportData);

    void regShareCallBack(ShareCallBack shareCallBack);

    void captureScreen();

    void setScreenCapturer(IScreenImageCapturer capturer);
}
