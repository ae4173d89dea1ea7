/*
 * Drives the scan-code login screen. auth shows the spinner and asks QrCodeRequester for signed
 * parameters. On success, startOAuth hands them to the diff-device OAuth object, whose callbacks
 * show the QR image, switch the tip once it is scanned and, when finished, call
 * responseAuthResult. That result, or a cancel, is packed into an Intent for
 * YsdkCore.handleIntent, and the Activity then finishes even if handling throws. Every stage also
 * reports a stat event through reportEvent, which adds the same login parameters to each.
 */
package qrlogin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YsdkCore;

import log.Logger2;

import app.stat.EventType;
import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

public class WxQrPresenter implements IQRCodePresenter {

    /**
     * Created lazily on the first successful parameter request and reused. endAuth stops it and
     * drops its listeners only if it exists.
     */
    private IDiffDevOAuth oauth;

    private QrCodeView view;
    private QrCodeRequester requester;
    private Activity activity;

    /**
     * QrCodeView reads its views through getActivity, so activity must be assigned before the view
     * is built.
     */
    public WxQrPresenter(Activity activity) {
        this.activity = activity;
        this.view = new QrCodeView(this);
        this.requester = new QrCodeRequester(this);
    }

    public static WxQrPresenter create(Activity activity) {
        return new WxQrPresenter(activity);
    }

    private void startOAuth(String appId, String scope, String nonceStr, String timestamp, String signature) {
        Logger2.info("QRCode", "QRAuth requestQRCode");
        Logger2.info("YSDK_LOGIN_WX", "wx auth");
        if (oauth == null) {
            oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        }
        oauth.auth(appId, scope, nonceStr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                Logger2.info("YSDK_LOGIN_WX", "wx auth finish " + errCode.name());
                view.hideQrCode();
                responseAuthResult(errCode.getCode(), errCode.name(), authCode);
            }

            @Override
            public void onAuthGotQrcode(String qrCodeImgPath, byte[] imgBuf) {
                Logger2.info("QRCode", "QRCode Path :" + qrCodeImgPath);
                Logger2.info("QRCode", "QRCode byte length :" + (imgBuf == null ? 0 : imgBuf.length));
                // The image is shown before the spinner hides. A null imgBuf leaves the image
                // hidden but still hides the spinner.
                view.showQrCode(imgBuf);
                view.hideLoading();
            }

            @Override
            public void onQrcodeScanned() {
                view.showScanTips();
                // Reported with errCode 0 and an empty ticket, so only the event name and time
                // mark this scan step.
                reportEvent("YSDK_User_Login_FirstScanLogin_WX_SCAN", "", 0, "", null, System.currentTimeMillis(), true);
            }
        });
    }

    private void requestQrParam() {
        Logger2.info("QRCode", "QRAuth requestQRCodeParam");
        requester.requestQrCode(new QrCodeRequester.RequestListener() {
            @Override
            public void onRequestSuccess(String appId, String scope, String nonceStr, String timestamp, String signature) {
                Logger2.info("YSDK_LOGIN_WX", "wx request qr succ");
                // The OAuth flow starts before the request event is reported, so an exception in
                // startOAuth skips that report.
                startOAuth(appId, scope, nonceStr, timestamp, signature);
                reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", 0, "", null, System.currentTimeMillis(), true);
            }

            @Override
            public void onRequestFail(int errCode, String errMsg) {
                Logger2.info("YSDK_LOGIN_WX", "wx request qr fail " + errCode + " , msg " + errMsg);
                // On failure only the spinner hides; the Activity stays open with no QR image, and
                // the error code and message go into the report.
                view.hideLoading();
                Logger2.error("QRCode", "ErrCode: " + errCode + " Err:" + errMsg);
                reportEvent("YSDK_User_Login_FirstScanLogin_WX_API_REQUEST", "", errCode, errMsg, null, System.currentTimeMillis(), true);
            }
        });
    }

    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void auth() {
        Logger2.info("QRCode", "QRAuth Start");
        Logger2.info("YSDK_LOGIN_WX", "wx qr auth");
        // The catch covers exceptions thrown before auth returns, and only then reports -1000. A
        // failed reply arrives through onRequestFail instead.
        try {
            view.showLoading();
            requestQrParam();
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", 0, "", null, System.currentTimeMillis(), true);
        } catch (Exception e) {
            e.printStackTrace();
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_START", "", -1000, "Native Exception", null, System.currentTimeMillis(), true);
        }
    }

    public void responseAuthResult(int errCode, String errStr, String code) {
        Logger2.info("QRCode", "QRAuth responseAuthResult");
        Logger2.info("YSDK_LOGIN_WX", "wx responseAuthResult " + errCode + " , errStr : " + errStr);
        try {
            Intent intent = new Intent();
            // setFlags replaces any existing flags with NEW_TASK, then addFlags adds SINGLE_TOP to
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", errCode);
            intent.putExtra("wx_errStr", errStr);
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            // wx_code carries the authCode passed in, which is also reported as the ticket below.
            intent.putExtra("wx_code", code);

            // The result is reported before handleIntent, so the report is sent even if
            // handleIntent throws.
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", code, errCode, errStr, null, System.currentTimeMillis(), true);
            Logger2.info("YSDK_LOGIN_WX", "wx handleIntent");
            YsdkCore.getInstance().handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The Activity closes whether or not the Intent was handled.
            activity.finish();
        }
    }

    @Override
    public void endAuth() {
        Logger2.info("QRCode", "QRAuth Stop");
        // Does nothing if startOAuth never ran, since oauth is still null then.
        if (oauth != null) {
            oauth.stopAuth();
            oauth.removeAllListeners();
        }
    }

    protected void reportEvent(
            String eventName,
            String code,
            int errCode,
            String errStr,
            Map extra,
            long startTime,
            boolean isSucc) {
        Map<String, String> reqParams;
        // When extra is given, the login keys are written into the caller's map and overwrite
        // same-named entries; every call here passes null.
        if (extra != null) {
            reqParams = extra;
        } else {
            reqParams = new HashMap<String, String>();
        }
        // The catch keeps a YsdkCore lookup failure from stopping the report; keys written before
        // the failure are still sent.
        try {
            // String concatenation turns a null code into the text "null".
            reqParams.put("ticket", code + "");
            reqParams.put("channel", YsdkCore.getInstance().getChannelId());
            reqParams.put("offerid", YsdkCore.getInstance().getOfferId());
            reqParams.put("loginPlatform", "wx");
            reqParams.put("loginType", "5");
            reqParams.put("loginErrorCode", String.valueOf(errCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatReporter.reportEvent(eventName,
                errCode,
                errStr,
                reqParams,
                startTime,
                isSucc);

        // Only the RESULT event gets a second typed event, which is Success or Fail by comparing
        // errCode with WechatAuth_Err_OK's code. A cancel from responseAuthCancel therefore yields
        // Fail.
        if (eventName.equals("YSDK_User_Login_FirstScanLogin_WX_RESULT")) {
            if (errCode == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
                StatReporter.reportTypedEvent("YSDK_User_Login_Success",
                        errCode,
                        errStr,
                        reqParams,
                        startTime,
                        isSucc,
                        EventType.Click, "");
            } else {
                StatReporter.reportTypedEvent("YSDK_User_Login_Fail",
                        errCode,
                        errStr,
                        reqParams,
                        startTime,
                        isSucc,
                        EventType.Click, "");
            }
        }
    }

    @Override
    public void responseAuthCancel() {
        Logger2.info("QRCode", "QRAuth responseAuthCancel");
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("wx_callback", "onResp");
            OAuthErrCode errCode = OAuthErrCode.WechatAuth_Err_Cancel;
            intent.putExtra("wx_errCode", errCode.getCode());
            intent.putExtra("wx_errStr", errCode.name());
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", "");
            // Unlike responseAuthResult, handleIntent runs before the report here, so an exception
            // in handleIntent skips the cancel event. wx_code is empty because no auth code
            // exists.
            YsdkCore.getInstance().handleIntent(intent);
            reportEvent("YSDK_User_Login_FirstScanLogin_WX_RESULT", "", errCode.getCode(), errCode.name(), null, System.currentTimeMillis(), true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }

    }
}
