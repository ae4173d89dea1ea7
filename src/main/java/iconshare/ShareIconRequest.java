package iconshare;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.stat.StatReporter;
import log.Logger2;
import login.LoginManager;
import util.JsonResponse;

/**
 * POST "/share/upload_pic": the share picture (PNG) is the body; the common parameters, the share
 * channel and whether the picture is a screen capture go in the query. The answer's imgUrl is where
 * the server serves the picture. Both outcomes reach the callback as a ShareIconResponse.
 */
public class ShareIconRequest extends BaseRequest {
    private final ResponseCallback responseCallback;
    private final Map<String, String> shareParams = new HashMap<>();

    /** The picture is read here, so a later write to its file does not change the upload. */
    public ShareIconRequest(File image, ShareRet.ShareType shareType, boolean isFromCap, ResponseCallback callback) {
        super("/share/upload_pic");
        this.responseCallback = callback;
        shareParams.put("share_type", shareType.name());
        shareParams.put("is_from_cap", isFromCap ? "1" : "0");
        postData = new byte[(int) image.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            in.readFully(postData);
        } catch (IOException e) {
            Logger2.error("YSDK_SHARE", e);
            postData = new byte[0];
        }
    }

    @Override
    public void onHttpRequestStart(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("Content-Type", "image/png");
    }

    @Override
    protected void onSuccess(int ret, JsonResponse json) {
        ShareIconResponse response = new ShareIconResponse();
        response.onSuccess(ret, json);
        responseCallback.onResponse(response);
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        ShareIconResponse response = new ShareIconResponse();
        response.onFailure(errorCode, msg);
        responseCallback.onResponse(response);
    }

    @Override
    protected String getRequestUrl() {
        String params = "";
        try {
            UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
            params = getRequestBody(ePlatform.getEnum(loginRet.platform), loginRet.open_id, shareParams);
        } catch (Exception ex) {
            StatReporter.logError(null, ex);
        }
        return getUrl() + "?" + params;
    }
}
