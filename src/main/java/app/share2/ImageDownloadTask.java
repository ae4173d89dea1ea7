/*
 * Fetches the image the server returned for a WX or BBS upload and sends it through the matching
 * channel. doInBackground downloads the response's imgUrl into the module's cache off the main
 * thread and reports success or failure. onPostExecute then runs on the main thread and either
 * hands the file to bbsShare or wxShare according to the callback's share type, or calls the
 * callback's fail. The imageFile field carries the result from the first step to the second.
 */
package app.share2;

import android.os.AsyncTask;

import com.tencent.ysdk.module.share.impl.ShareRet;
import iconshare.ShareIconResponse;

import java.io.File;
import java.io.IOException;

class ImageDownloadTask extends AsyncTask {

    final ShareRequestCallback requestCallback;
    final ShareIconResponse response;
    File imageFile;

    ImageDownloadTask(ShareRequestCallback requestCallback, ShareIconResponse response) {
        super();
        this.requestCallback = requestCallback;
        this.response = response;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // downloadToCache returns a file already cached for this URL, so sharing the same
            // image again does not fetch it a second time.
            imageFile = requestCallback.shareModule.downloadToCache(response.imgUrl);
            // 上报图片下载成功
            requestCallback.shareModule.reportShareResult(0, "0", "", "requestWX_Download_Image");
        } catch (IOException e) {
            e.printStackTrace();
            // 上报图片下载失败
            requestCallback.shareModule.reportShareResult(-1, "-1", "downloadImageError", "requestWX_Download_Image");
        }
        // This marks the uploaded PNG held by the callback, not the downloaded image, for deletion
        // when the process exits.
        requestCallback.file.deleteOnExit();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // imageFile stays null after an IOException, so a failed download sends nothing and the
        // share is answered as an error. Only BBS, WXFriend and WXTimeLine are handled.
        if (imageFile != null && imageFile.exists()) {
            if (requestCallback.shareType == ShareRet.ShareType.BBS) {
                requestCallback.shareModule.bbsShare.shareImage(imageFile, requestCallback.title,
                        requestCallback.desc, "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
            } else if (requestCallback.shareType == ShareRet.ShareType.WXFriend) {
                requestCallback.shareModule.wxShare.sendImageToFriend(imageFile, requestCallback.title, requestCallback.desc);
            } else if (requestCallback.shareType == ShareRet.ShareType.WXTimeLine) {
                requestCallback.shareModule.wxShare.sendImageToTimeline(imageFile, requestCallback.title, requestCallback.desc);
            }
        } else {
            requestCallback.fail("downloadImageError");
        }
    }
}
