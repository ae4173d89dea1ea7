/*
 * Runs the game's share flows for QQ friend, QZone, WX friend, WX timeline and BBS, both for
 * bitmaps and for URL links, once init() has built the channels. Image shares save the bitmap as a
 * PNG in the cache directory and upload it with a ShareIconRequest. For QQ, the response hands the
 * returned image URL straight to QQ; for WX and BBS it goes through ShareRequestCallback and
 * ImageDownloadTask, which fetch the image before sending it. URL shares go straight to QQ, or to
 * WX once the thumbnail bytes are downloaded. Every share overwrites the shared currentShare, and
 * each channel result writes its code there before passing through dispatchCallBack.
 */
package app.share2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.share.ShareBackend;
import app.util.AppInfoUtils;
import app.icon.IconReporter;
import app.qqlogin.QqLoginManager;
import app.wxlogin.WxLoginProxy;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;
import hash.HashUtil;
import iconshare.ShareIconRequest;
import iconshare.ShareIconResponse;
import log.Logger2;
import module.BaseUserModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareModule extends BaseUserModule implements ShareBackend {

    /**
     * Set only by initShareChannels(); null while the share switch is off.
     */
    private Tencent tencent;
    private IWXAPI wxApi;
    private QQShare qqShare;
    /**
     * Package-visible because ImageDownloadTask sends the downloaded image through wxShare and
     * bbsShare.
     */
    WXShare wxShare;
    BbsShare bbsShare;


    /**
     * The game's callback from regShareCallBack. It may stay null; dispatchCallBack then only logs
     * a warning and still reports.
     */
    private ShareCallBack callBack;
    /**
     * Non-null only after initShareChannels(). Several methods test it to tell whether the module
     * is open, and the channel results go through it.
     */
    ShareCallBack dispatchCallBack;
    private SharePanelView sharePanel;
    private ScreenCapturer screenCapturer;
    private QQListener qqListener;

    /**
     * The single share in progress. Each share method replaces it, and the result handlers write
     * retCode and retMsg into it, so they always act on the most recent share.
     */
    ShareRet currentShare;
    /**
     * Set to true when a capture opens the panel. share() and both upload response handlers set it
     * back to false. Its value is copied into currentShare.isFromCap and into the upload request.
     */
    boolean fromCapture = false;

    public ShareModule() {
        super();
        moduleName = "share";
    }

    @Override
    public void init() {
        super.init();
        // The switch defaults to on. When it is off, initShareChannels() never runs and the channels,
        // screenCapturer and dispatchCallBack all stay null; captureScreen, setScreenCapturer and
        // the shares return early on that.
        boolean isSwitchOn = com.tencent.ysdk.shell.framework.config.ConfigReader.getBoolean("YSDK_SHARE_SWITCH", true);
        if (isSwitchOn) {
            initShareChannels();
        } else {
            Logger2.notice("YSDK_SHARE","Share Module is closed");
        }
    }

    /**
     * Reuses the QQ and WX API objects held by the login modules rather than creating new ones,
     * then builds every channel and the dispatcher.
     */
    private void initShareChannels() {
        tencent = QqLoginManager.getInstance().getQQApi();
        wxApi = WxLoginProxy.getInstance().getWXApi();
        qqListener = new QQListener();

        qqShare = new QQShare(tencent, qqListener);
        wxShare = new WXShare(wxApi);
        bbsShare = new BbsShare(new BbsCallback());
        screenCapturer = new ScreenCapturer();
        // Wraps the game's callback. Each result is first forwarded to callBack and only then
        // reported, so the game hears the result before any reporting work runs.
        dispatchCallBack = new ShareCallBack() {
            @Override
            public void onCancel(ShareRet shareRet) {
                if (callBack != null) {
                    callBack.onCancel(shareRet);
                } else {
                    Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
                }
                // Results that ShareReport accepts go to ShareReport, with -1 for a cancel. All
                // others become a share-panel callback event built from currentShare.
                if (ShareReport.isReportable(shareRet)) {
                    ShareReport.reportResult(-1, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    // Any exception while building the event, such as a null currentShare, is
                    // caught and only printed; the game has already been told by this point.
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareChannel", currentShare.shareType.name());
                        params.put("isScreenCap", String.valueOf(currentShare.isFromCap));
                        params.put("extInfo", currentShare.extInfo);
                        // 拼装返回码参数
                        params.put("shareResult", "CANCEL");
                        // 上报
                        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(ShareRet shareRet) {
                if (callBack != null) {
                    callBack.onError(shareRet);
                } else {
                    Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
                }
                if (ShareReport.isReportable(shareRet)) {
                    ShareReport.reportResult(-1, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareChannel", currentShare.shareType.name());
                        params.put("isScreenCap", String.valueOf(currentShare.isFromCap));
                        params.put("extInfo", currentShare.extInfo);
                        // 拼装返回码参数
                        params.put("shareResult", "Error code:" + currentShare.retCode + " Error msg:" + currentShare.retMsg);
                        // 上报
                        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(final ShareRet shareRet) {
                Logger2.info("YSDK_SHARE", shareRet.toString());
                if (callBack != null) {
                    callBack.onSuccess(shareRet);
                } else {
                    Logger2.warn("YSDK_SHARE", "Share Call Back not reg!");
                }

                // Success is the only outcome reported to ShareReport with code 0.
                if (ShareReport.isReportable(shareRet)) {
                    ShareReport.reportResult(0, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareChannel", currentShare.shareType.name());
                        // 拼装返回码参数
                        params.put("shareResult", "SUCCESS");
                        params.put("isScreenCap", String.valueOf(currentShare.isFromCap));
                        params.put("extInfo", currentShare.extInfo);
                        // 上报
                        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void share(Bitmap bitmap, String title, String desc, String extInfo) {
        // A direct call is never a screen capture, so the flag is cleared before the panel and
        // later share buttons read it.
        fromCapture = false;
        showSharePanel(bitmap, title, desc, fromCapture, sanitizeExtInfo(extInfo));
    }

    @Override
    public void captureScreen() {
        if (screenCapturer == null) {
            Logger2.warn("YSDK_SHARE", "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }
        // The capture runs off the main thread, and the panel is shown from onPostExecute, which
        // runs on the main thread.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                Bitmap captureBitmap = null;
                // Any exception from the capturer leaves a null bitmap, so onPostExecute logs a
                // warning instead of opening the panel.
                try {
                    captureBitmap = screenCapturer.capture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.warn("YSDK_SHARE", "获取屏幕Bitmap异常");
                }
                return captureBitmap;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null && o instanceof Bitmap) {
                    IconReporter.reportEventWithLogin("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
                    fromCapture = true;
                    Bitmap bitmap = (Bitmap) o;
                    // Capture shares use the app name as their title and a fixed extInfo tag. The
                    // tag is made only of word characters, so sanitizeExtInfo keeps it as it is.
                    showSharePanel(bitmap, AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()), "游戏截图", fromCapture, "SDKcaptureImg");
                } else {
                    Logger2.warn("YSDK_SHARE", "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                }
            }
        }.execute();
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        Logger2.info("YSDK_SHARE", "onResp");
        if (intent == null) {
            return false;
        }
        // The transaction extra tells share replies apart. Only values starting with "WXShare" are
        // taken, and only while a share is pending, so true means this method consumed the intent.
        String transaction = intent.getStringExtra("wx_transaction");
        if (TextUtils.isEmpty(transaction)) {
            return false;
        }
        if (transaction.startsWith("WXShare")) {
            if (currentShare == null) {
                return false;
            }
            // A missing error code reads as -1, which handleWxResult turns into
            // ERR_WX_ERR_ERR_COMM.
            int errCode = intent.getIntExtra("wx_share_err_code", -1);
            handleWxResult(errCode);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to the QQ SDK, which reports the outcome to
        // qqListener; other activity results are left alone.
        if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    @Override
    public void regShareCallBack(ShareCallBack callBack) {
        // Replaces any earlier callback. Passing null stops calls to the game, but the results are
        // still reported.
        this.callBack = callBack;
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        if (screenCapturer == null) {
            Logger2.warn("YSDK_SHARE", "Share Module is closed");
            return;
        }
        screenCapturer.setCapturer(capturer);
    }

    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String desc, String extInfo) {
        // Sanitizing again leaves a value the panel already sanitized unchanged.
        extInfo = sanitizeExtInfo(extInfo);
        // currentShare must be set before building. buildImage reads its shareType to choose the
        // QQ upload path, and reportShareResult reads all three fields.
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.QQFriend;
        currentShare.isFromCap = fromCapture;
        //保存Bitmap为本地的PNG文件
        buildImageSafely(bitmap, title, desc, extInfo);
        // reportShareClick reads currentShare, so it has to run after the fields above are set.
        // Here it follows the build; shareToQZone reports first.
        reportShareClick();
    }

    @Override
    public void shareToQZone(Bitmap bitmap, String title, String desc, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.QZone;
        currentShare.isFromCap = fromCapture;
        reportShareClick();
        buildImageSafely(bitmap, title, desc, extInfo);
    }

    @Override
    public void shareToWXFriend(Bitmap bitmap, String title, String desc, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.WXFriend;
        currentShare.isFromCap = fromCapture;
        buildImageSafely(bitmap, title, desc, extInfo);
        reportShareClick();
    }

    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.WXTimeLine;
        currentShare.isFromCap = fromCapture;
        buildImageSafely(bitmap, title, desc, extInfo);
        reportShareClick();
    }

    @Override
    public void shareURLToQQFriend(String title, String desc, String imgURL, String targetURL, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.QQFriendURL;
        // URL shares are never marked as captures, whatever fromCapture holds.
        currentShare.isFromCap = false;
        currentShare.url = targetURL;
        dispatchUrlShare(imgURL, targetURL, title, desc);
        // The attempt is reported with code 0 right after dispatching, before any channel result
        // arrives; for WX the thumbnail download may still be running at this point.
        ShareReport.reportUrlShare(0, targetURL, currentShare.shareType, "0", "");
    }

    @Override
    public void shareURLToQZone(String title, String desc, String imgURL, String targetURL, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.QZoneURL;
        currentShare.isFromCap = false;
        currentShare.url = targetURL;
        dispatchUrlShare(imgURL, targetURL, title, desc);
        ShareReport.reportUrlShare(0, targetURL, currentShare.shareType, "0", "");
    }

    @Override
    public void shareURLToWXFriend(String title, String desc, String imgURL, String targetURL, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.WXFriendURL;
        currentShare.isFromCap = false;
        currentShare.url = targetURL;
        dispatchUrlShare(imgURL, targetURL, title, desc);
        ShareReport.reportUrlShare(0, targetURL, currentShare.shareType, "0", "");
    }

    @Override
    public void shareURLToWXTimeline(String title, String desc, String imgURL, String targetURL, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.WXTimeLineURL;
        currentShare.isFromCap = false;
        currentShare.url = targetURL;
        dispatchUrlShare(imgURL, targetURL, title, desc);
        ShareReport.reportUrlShare(0, targetURL, currentShare.shareType, "0", "");
    }

    /**
     * Sends the share-button event built from currentShare. Callers must set currentShare first,
     * because a null one throws here.
     */
    private void reportShareClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareChannel", currentShare.shareType.name());
        params.put("isScreenCap", String.valueOf(currentShare.isFromCap));
        params.put("extInfo", currentShare.extInfo);
        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_CLICK", 0, "click", params);
    }

    /**
     * 清理分享多余参数
     */
    private String sanitizeExtInfo(String extInfo) {
        // Null, empty, and any value that is not all word characters after trimming all give an
        // empty string, so the reports never carry a null extInfo.
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        }
        extInfo = extInfo.trim();
        // Values over 20 characters keep only their first 19: a 25-character tag becomes 19
        // characters, while a tag of exactly 20 stays whole.
        if (extInfo.length() > 20) {
            extInfo = extInfo.substring(0, 19);
        }
        // By default \w allows only ASCII letters, digits and underscores, so "ab_1" passes, while
        // "a-b" or "a b" gives an empty string.
        if (extInfo.matches("\\w+")) {
            return extInfo;
        }
        return "";
    }

    private void handleWxResult(int errCode) {
        // When initShareChannels() did not run there is no dispatcher, and the WX result is dropped.
        ShareCallBack dispatcher = dispatchCallBack;
        if (dispatcher == null) {
            return;
        }
        // Maps the WX code from the reply intent: -2 becomes a cancel, 0 a success, -1 and -3 to
        // -5 errors with their own codes, and any other value ERR_WX_ERR_UNKNOWN. checkWXCallBack
        // has already made sure currentShare is not null.
        switch (errCode) {
            case -5:
                currentShare.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                currentShare.retMsg = "微信不支持";
                dispatcher.onError(currentShare);
                break;
            case -4:
                currentShare.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                currentShare.retMsg = "认证失败";
                dispatcher.onError(currentShare);
                break;
            case -3:
                currentShare.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                currentShare.retMsg = "发送失败";
                dispatcher.onError(currentShare);
                break;
            case -2:
                currentShare.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                currentShare.retMsg = "用户取消";
                dispatcher.onCancel(currentShare);
                break;
            case -1:
                currentShare.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                currentShare.retMsg = "一般未知错误";
                dispatcher.onError(currentShare);
                break;
            case 0:
                currentShare.retCode = ShareRet.SUCCESS;
                currentShare.retMsg = "分享成功";
                dispatcher.onSuccess(currentShare);
                break;
            default:
                currentShare.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                currentShare.retMsg = "未知错误";
                dispatcher.onError(currentShare);
                break;
        }
    }

    /**
     * Sends a share API event tagged with the current share's channel, capture flag and extInfo,
     * so currentShare must be set. code is the result (0 or -1 in the shown callers), and event
     * names the step, such as "build Image" or "requestWX".
     */
    protected void reportShareResult(int code, String errCode, String errMsg, String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareChannel", currentShare.shareType.name());
        params.put("isScreenCap", String.valueOf(currentShare.isFromCap));
        params.put("extInfo", currentShare.extInfo);
        // 拼装返回码参数
        params.put("errCode", errCode);
        params.put("errMsg", errMsg);
        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_API", code, event, params);
    }

    /**
     * Any exception from buildImage becomes a -1 "Native Error" report and a null result, instead
     * of being thrown into the panel listener.
     */
    File buildImageSafely(Bitmap bitmap, String title, String desc, String extInfo) {
        try {
            return buildImage(bitmap, title, desc);
        } catch (Exception e) {
            e.printStackTrace();
            reportShareResult(-1, "-1", "Native Error", "build Image");
            return null;
        }
    }

    private File buildImage(Bitmap bitmap, String title, String desc) {
        if (dispatchCallBack == null) {
            Logger2.warn("YSDK_SHARE", "Share Module is closed");
            return null;
        }
        // QQ friend and QZone upload and then share the returned URL themselves. The other image
        // types the callers use (WX friend, WX timeline, BBS) go through ShareRequestCallback.
        ShareRet.ShareType shareType = currentShare.shareType;
        if (shareType == ShareRet.ShareType.QQFriend
                || shareType == ShareRet.ShareType.QZone) {
            requestQQImage(bitmap, title, desc, shareType);
        } else {
            requestBitmapShare(bitmap, title, desc, shareType);
        }
        // Another PNG is written and returned after the upload request has been sent. The 0 report
        // means only that the request went out, not that the share succeeded.
        File imageFile = saveBitmapToFile(bitmap);
        reportShareResult(0, "0", "", "build Image");
        return imageFile;
    }

    /**
     * The upload goes through RequestManager, and its answer arrives in onResponse. There, ret 0
     * means the response carries an imgUrl that is passed to QQ.
     */
    private void requestQQImage(Bitmap bitmap, String title, String desc, final ShareRet.ShareType shareType) {
        File imageFile = saveBitmapToFile(bitmap);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResponse(Object obj) {
                Logger2.debug(obj.toString());
                ShareIconResponse response = (ShareIconResponse) obj;
                if (response.ret == 0) {
                    reportShareResult(0, "0", "", "request QQ success");
                    if (shareType == ShareRet.ShareType.QQFriend) {
                        qqShare.shareImageToFriend(response.imgUrl, title, desc);
                    } else if (shareType == ShareRet.ShareType.QZone) {
                        qqShare.shareImageToQzone(response.imgUrl, title, desc);
                    }
                    //分享成功
                    reportShareResult(0, "0", "", "requestQQ");
                } else {
                    Logger2.error("share get bad response");
                    reportShareResult(-1, String.valueOf(response.errorCode), response.msg, "requestQQ");
                    // A refused upload ends the share here with ERR_QQ_ERR_COMM and the server's
                    // message, and QQ is never opened.
                    currentShare.retCode = ShareRet.ERR_QQ_ERR_COMM;
                    currentShare.retMsg = response.msg;
                    if (dispatchCallBack != null) {
                        dispatchCallBack.onError(currentShare);
                    }
                }
                // The uploaded PNG is only marked for deletion at process exit. The capture flag
                // is cleared whatever the outcome, so the next upload is not tagged as a capture.
                imageFile.deleteOnExit();
                fromCapture = false;
            }
        };
        // fromCapture is read now, when the request is built, before the response handler resets
        // it.
        ShareIconRequest request = new ShareIconRequest(imageFile, currentShare.shareType, fromCapture, responseCallback);
        RequestManager.getInstance().send(request);
    }

    /**
     * Types other than the four URL types are ignored. The dispatchCallBack check stops URL shares
     * while the module is closed.
     */
    private void dispatchUrlShare(String imgURL, String targetUrl, String title, String desc) {
        if (dispatchCallBack == null) {
            Logger2.warn("YSDK_SHARE", "Share Module is closed");
            return;
        }
        ShareRet.ShareType shareType = currentShare.shareType;
        if (shareType == ShareRet.ShareType.QZoneURL
                || shareType == ShareRet.ShareType.QQFriendURL) {
            sendUrlToQQ(imgURL, targetUrl, title, desc, shareType);
        } else if (shareType == ShareRet.ShareType.WXFriendURL
                || shareType == ShareRet.ShareType.WXTimeLineURL) {
            shareWxUrl(imgURL, targetUrl, title, desc, shareType);
        }
    }

    private void sendUrlToQQ(final String imgURL, final String targetUrl, final String title, final String desc, final ShareRet.ShareType shareType) {
        if (shareType == ShareRet.ShareType.QQFriendURL) {
            qqShare.shareUrlToFriend(imgURL, targetUrl, title, desc);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            qqShare.shareUrlToQzone(imgURL, targetUrl, title, desc);
        }
    }

    /**
     * The upload response goes to ShareRequestCallback, which keeps this file, type, title and
     * desc for the download and send that follow.
     */
    private void requestBitmapShare(Bitmap bitmap, String title, String desc, ShareRet.ShareType shareType) {
        File imageFile = saveBitmapToFile(bitmap);
        ShareRequestCallback responseCallback = new ShareRequestCallback(this, imageFile, shareType, title, desc);
        ShareIconRequest request = new ShareIconRequest(imageFile, currentShare.shareType, fromCapture, responseCallback);
        RequestManager.getInstance().send(request);
    }

    /**
     * The thumbnail bytes are fetched off the main thread and sent from onPostExecute on the main
     * thread, using the captured arguments rather than re-reading currentShare.
     */
    private void shareWxUrl(String imgURL, String targetUrl, String title, String desc, ShareRet.ShareType shareType) {
        new AsyncTask() {
            byte[] bmpBytes;

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    bmpBytes = downloadBytes(imgURL);
                    // 上报图片下载成功
                    reportShareResult(0, "0", "", "requestWX_Download_Image");
                } catch (IOException e) {
                    e.printStackTrace();
                    // 上报图片下载失败
                    reportShareResult(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // After a failed download nothing is sent, and the share is answered as an error.
                if (bmpBytes != null) {
                    if (shareType == ShareRet.ShareType.WXFriendURL) {
                        wxShare.sendUrlToFriend(bmpBytes, targetUrl, title, desc);
                    } else if (shareType == ShareRet.ShareType.WXTimeLineURL) {
                        wxShare.sendUrlToTimeline(bmpBytes, targetUrl, title, desc);
                    }
                } else if (dispatchCallBack != null) {
                    currentShare.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                    currentShare.retMsg = "downloadImageError";
                    dispatchCallBack.onError(currentShare);
                }

            }
        }.execute();
    }

    /**
     * Writes the bitmap as a PNG into the app cache directory. It returns the file even if
     * creating or writing it failed, because each IOException is only printed.
     */
    public File saveBitmapToFile(Bitmap bitmap) {
        long currentTime = System.currentTimeMillis();
        // The name is "game" followed by the time to the second in yyyyMMddHHmmss form, so saves
        // within the same second reuse and overwrite one file.
        String name = String.format("game%s.png", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(currentTime)));
        File cacheDir = YsdkCore.getInstance().getContext().getCacheDir();
        File shareFile = new File(cacheDir.toString(), name);
        // A failure to create the file is printed, and the write below still runs.
        if (!shareFile.exists()) {
            try {
                shareFile.createNewFile();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(shareFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, whether or not compress or flush failed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return shareFile;
    }

    /**
     * The fromCapture parameter hides the field of the same name. It shows the BBS button only for
     * captures and is reported with the panel-open event.
     */
    public void showSharePanel(final Bitmap bitmap, final String title, final String desc, boolean fromCapture, String extInfo) {
        Logger2.info("YSDK_SHARE", "show share panel");
        HashMap<String, String> params = new HashMap<>();
        params.put("isScreenCap", String.valueOf(fromCapture));
        params.put("extInfo", extInfo);
        IconReporter.reportEventWithLogin("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", params);
        // One panel view is created on first use and reused. Each call resets its screenshot, BBS
        // visibility and listener.
        if (sharePanel == null) {
            sharePanel = new SharePanelView(YsdkCore.getInstance().getPluginContext());
        }
        sharePanel.setBbsVisible(fromCapture);
        sharePanel.setScreenshot(bitmap);
        // A new listener on each call ties the buttons to this bitmap, title, desc and extInfo.
        // Each button starts one share, which reads the fromCapture field at click time.
        sharePanel.setListener(new SharePanelView.SharePanelListener() {
            @Override
            public void onQqShare() {
                shareToQQFriend(bitmap, title, desc, extInfo);
            }

            @Override
            public void onQzoneShare() {
                shareToQZone(bitmap, title, desc, extInfo);
            }

            @Override
            public void onWxShare() {
                shareToWXFriend(bitmap, title, desc, extInfo);
            }

            @Override
            public void onWxTimelineShare() {
                shareToWXTimeline(bitmap, title, desc, extInfo);
            }

            @Override
            public void onBbsShare() {
                shareToBBS(bitmap, title, desc, extInfo);
            }
        });
        sharePanel.show();
    }

    /**
     * Same steps as the other image shares. BBS takes the upload path through
     * ShareRequestCallback, and the click is reported after building.
     */
    public void shareToBBS(Bitmap bitmap, String title, String desc, String extInfo) {
        extInfo = sanitizeExtInfo(extInfo);
        currentShare = new ShareRet();
        currentShare.extInfo = extInfo;
        currentShare.shareType = ShareRet.ShareType.BBS;
        currentShare.isFromCap = fromCapture;
        buildImageSafely(bitmap, title, desc, extInfo);
        reportShareClick();
    }

    /**
     * Handed to BbsShare at init. Each method records a BBS result on currentShare and forwards it
     * through dispatchCallBack when the module is open.
     */
    public class BbsCallback {

        public void cancel() {
            currentShare.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            currentShare.retMsg = "用户取消";
            if (dispatchCallBack != null) {
                dispatchCallBack.onCancel(currentShare);
            }
        }

        public void fail(String errCode, String errMsg) {
            currentShare.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // Joins the message and the code into one string; for example, "timeout" and "7" give
            // "BBSErrMsg:timeout QQErrCode:7".
            currentShare.retMsg = "BBSErrMsg:" + errMsg + " QQErrCode:" + errCode;
            if (dispatchCallBack != null) {
                dispatchCallBack.onError(currentShare);
            }
        }

        public void succeed() {
            currentShare.retCode = ShareRet.SUCCESS;
            currentShare.retMsg = "分享成功";
            if (dispatchCallBack != null) {
                dispatchCallBack.onSuccess(currentShare);
            }
        }
    }


    /**
     * Downloads a URL once into the cache directory under the hash of the URL, so a later call
     * with the same URL returns the existing file without any network access. Package-visible for
     * ImageDownloadTask.
     */
    final File downloadToCache(String urlPath) throws IOException {
        String fileName = HashUtil.hash(urlPath);
        File cacheDir = YsdkCore.getInstance().getContext().getCacheDir();

        File cacheFile = new File(cacheDir.toString(), fileName);
        // The file is created before the download. If the download throws, the empty or partial
        // file is deleted, so a later call for that URL downloads again.
        if (!cacheFile.exists()) {
            cacheFile.createNewFile();
            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            byte[] cache = new byte[1024];
            int length = 0;
            // Both streams are closed when the block exits. The body is copied in 1024-byte chunks
            // until read returns -1.
            try (InputStream inputStream = conn.getInputStream(); OutputStream outputStream = new FileOutputStream(cacheFile)) {
                while ((length = inputStream.read(cache)) != -1) {
                    outputStream.write(cache, 0, length);
                }
            } catch (IOException e) {
                cacheFile.delete();
                throw e;
            }
        }
        return cacheFile;
    }

    /**
     * Reads the whole response body into memory and returns it. Unlike downloadToCache, nothing is
     * written to disk, and an IOException goes to the caller.
     */
    private byte[] downloadBytes(String urlPath) throws IOException {
        URL url = new URL(urlPath);
        URLConnection urlConnection = url.openConnection();
        byte[] cache = new byte[1024];
        int length = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (InputStream inputStream = urlConnection.getInputStream()) {
            while ((length = inputStream.read(cache)) != -1) {
                byteArrayOutputStream.write(cache, 0, length);
            }
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return bytes;
    }

    /**
     * Passed to QQShare and to Tencent.onActivityResultData. Each callback writes a QQ result into
     * currentShare and forwards it through dispatchCallBack when the module is open.
     */
    class QQListener implements IUiListener {
        @Override
        public void onCancel() {
            Logger2.info("YSDK_SHARE", "QQ分享回调Cancel");
            currentShare.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            currentShare.retMsg = "用户取消";
            if (dispatchCallBack != null) {
                dispatchCallBack.onCancel(currentShare);
            }
        }

        @Override
        public void onComplete(Object response) {
            Logger2.info("YSDK_SHARE", "QQ分享回调OK ");
            // With no pending share, a completion is only logged.
            if (currentShare != null) {
                currentShare.retCode = ShareRet.SUCCESS;
                currentShare.retMsg = "分享成功";
                if (dispatchCallBack != null) {
                    dispatchCallBack.onSuccess(currentShare);
                }
            }
        }

        @Override
        public void onError(UiError error) {
            Logger2.info("YSDK_SHARE", "QQ分享回调Err");
            currentShare.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // Joins the SDK's message, code and detail; for example, message "m", code 1 and
            // detail "d" give "QQErrMsg:mQQErrCode:1QQErrCode:d".
            currentShare.retMsg = "QQErrMsg:" + error.errorMessage + "QQErrCode:" + error.errorCode + "QQErrCode:" + error.errorDetail;
            if (dispatchCallBack != null) {
                dispatchCallBack.onError(currentShare);
            }
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged and leave currentShare unchanged.
            Logger2.info("YSDK_SHARE", "QQLoginCallback onWarning " + code);
        }
    }

}
