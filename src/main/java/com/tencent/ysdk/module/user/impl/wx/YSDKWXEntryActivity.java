package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.ysdk.libware.file.Logger;

import java.lang.reflect.Method;

import app.wxlogin.WxLoginProxy;

/**
 * The activity WeChat answers the game through (declared with the WeChat app id as its scheme;
 * WxConfigChecker checks the declaration). It hands what WeChat sent on to the SDK as the wx_*
 * extras the WeChat module reads, then closes.
 */
public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WxLoginProxy.getInstance().getWXApi();
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    /** WeChat opens the game (from a message): a wake-up. */
    @Override
    public void onReq(BaseReq req) {
        Intent intent = new Intent().putExtra("wx_callback", "onReq").putExtra("wx_transaction", req.transaction)
                .putExtra("wx_openId", req.openId);
        if (req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req show = (ShowMessageFromWX.Req) req;
            intent.putExtra("wx_mediaTagName", show.message.mediaTagName)
                    .putExtra("messageExt", show.message.messageExt)
                    .putExtra("country", show.country).putExtra("lang", show.lang);
        }
        forward(intent);
    }

    /** WeChat answers the game's request (a login: the auth code; a share: its result code). */
    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent().putExtra("wx_callback", "onResp").putExtra("wx_errCode", resp.errCode)
                .putExtra("wx_errStr", resp.errStr).putExtra("wx_transaction", resp.transaction)
                .putExtra("wx_openId", resp.openId);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra("wx_code", ((SendAuth.Resp) resp).code);
        } else if (resp instanceof SendMessageToWX.Resp) {
            intent.putExtra("wx_share_err_code", resp.errCode);
        }
        forward(intent);
    }

    /** To the package-private YSDKInnerApi.handleIntent, reached the way YSDKApi reaches it. */
    private void forward(Intent intent) {
        try {
            Method method = Class.forName("com.tencent.ysdk.shell.framework.YSDKInnerApi")
                    .getDeclaredMethod("handleIntent", Intent.class);
            method.setAccessible(true);
            method.invoke(null, intent);
        } catch (Exception e) {
            Logger.e("YSDK", e);
        }
        finish();
    }
}
