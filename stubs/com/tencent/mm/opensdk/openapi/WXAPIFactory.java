/*
 * Stand-in for the WeChat SDK's API factory. The handle plays the WeChat app while WeChat
 * (com.tencent.mm) is installed on the device: registerApp then succeeds, and sendReq of a login
 * (SendAuth.Req) answers at once as WeChat answers an app, by opening the app's entry activity
 * (a VIEW of "<appId>://" in the app's package) with a SendAuth.Resp whose auth code the local
 * backend's sign-in issued for an openid derived from the device and the app id; a share
 * (SendMessageToWX.Req) answers the same way once the player sent it (errCode 0). Both answers carry
 * the request's transaction. Without WeChat, or before the app is registered, sendReq refuses.
 * handleIntent reads what WeChat put in an intent's extras and hands it to the app's handler
 * (onResp, or onReq for ShowMessageFromWX).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import backend.LocalBackend;

public class WXAPIFactory {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWxApi(context.getApplicationContext(), appId);
    }

    private static class LocalWxApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        LocalWxApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = isWXAppInstalled();
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !isWXAppInstalled()) {
                return false;
            }
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = LocalBackend.issueToken(openId());
                auth.state = ((SendAuth.Req) req).state;
                resp = auth;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appId + "://" + WX_PACKAGE))
                    .setPackage(context.getPackageName()).putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            int respType = extras.getInt("wxapi_resp_type");
            if (respType == SendAuth.TYPE || respType == SendMessageToWX.TYPE) {
                BaseResp resp = respType == SendAuth.TYPE ? new SendAuth.Resp() : new SendMessageToWX.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
            } else if (extras.getInt("wxapi_req_type") == ShowMessageFromWX.TYPE) {
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.fromBundle(extras);
                handler.onReq(req);
            } else {
                return false;
            }
            return true;
        }

        /** The player's openid for this app on this device. */
        private String openId() {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return "o" + UUID.nameUUIDFromBytes((androidId + ":" + appId).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
        }
    }
}
