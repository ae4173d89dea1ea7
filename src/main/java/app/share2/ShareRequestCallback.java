/*
 * Handles the upload response for WX and BBS image shares on behalf of ShareModule. A ret of 0
 * starts an ImageDownloadTask with this callback, which later uses its type, title, desc and fail.
 * Any other ret is reported and failed at once.
 */
package app.share2;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import iconshare.ShareIconResponse;
import log.Logger2;

import java.io.File;

class ShareRequestCallback implements ResponseCallback {

    final ShareModule shareModule;
    final File file;
    final ShareRet.ShareType shareType;
    final String title;
    final String desc;

    ShareRequestCallback(ShareModule shareModule, File cacheFile, ShareRet.ShareType shareType, String title, String desc) {
        this.shareModule = shareModule;
        this.file = cacheFile;
        this.shareType = shareType;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public void onResponse(Object obj) {
        Logger2.debug(obj.toString());
        ShareIconResponse response = (ShareIconResponse) obj;
        if (response.ret == 0) {
            ImageDownloadTask downloadTask = new ImageDownloadTask(this, response);
            downloadTask.execute();
            // Cleared as soon as the download starts, so a following share is not tagged as a
            // capture.
            shareModule.fromCapture = false;
            shareModule.reportShareResult(0, "0", "", "requestWX");
        } else {
            Logger2.error("share get bad response");
            shareModule.reportShareResult(-1, String.valueOf(response.errorCode), response.msg, "requestWX");
            fail(response.msg);
        }
        // Marks the uploaded PNG for deletion at process exit, whatever ret was.
        file.deleteOnExit();
    }

    /** Answers the game's share callback with this share type's error. */
    void fail(String msg) {
        // BBS shares fail with ERR_BBS_ERR_COMM, and every other type fails with
        // ERR_WX_ERR_ERR_COMM.
        shareModule.currentShare.retCode = shareType == ShareRet.ShareType.BBS ? ShareRet.ERR_BBS_ERR_COMM : ShareRet.ERR_WX_ERR_ERR_COMM;
        shareModule.currentShare.retMsg = msg;
        if (shareModule.dispatchCallBack != null) {
            shareModule.dispatchCallBack.onError(shareModule.currentShare);
        }
    }
}
