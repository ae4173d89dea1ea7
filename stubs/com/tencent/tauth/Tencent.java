/*
 * Stand-in for the QQ login SDK's entry class. It plays the QQ app while QQ (com.tencent.mobileqq)
 * is installed on the device: login opens QQ for a result and keeps the answer QQ gives (openid,
 * access_token, pay_token, expires_in, pf, pfkey), whose tokens the local backend's sign-in
 * issued for an openid derived from the device and the app id; shareToQQ / shareToQzone open QQ's
 * share screen for a result with the share's fields, and QQ answers {"ret":0} once the player
 * sent it. onActivityResultData hands the answer of the screen QQ is showing on when QQ returns
 * (cancelled: onCancel). Without QQ, login and share end at once in onError. The session calls
 * keep what they are given.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import backend.LocalBackend;

public class Tencent {
    /** Request code QQ's login screen answers with. */
    public static final int REQUEST_LOGIN = 11101;
    /** Request codes QQ's share screens answer with: to a friend, to QZone. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Lifetime of the access token QQ hands out, in seconds (90 days). */
    private static final int EXPIRES_IN = 90 * 24 * 3600;
    /** The answer of the screen QQ is showing, and that screen's request code, until QQ returns. */
    private static JSONObject pendingAnswer;
    private static int pendingRequest;

    private final String appId;
    private String openId = "";
    private String accessToken = "";
    private long expiresAtMillis;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The stand-in reads nothing that needs the player's consent. */
    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (!qqInstalled(activity, listener)) {
            return;
        }
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String user = md5(androidId + ":" + appId).toUpperCase();
        String payToken = LocalBackend.issueToken(user);
        try {
            pendingAnswer = new JSONObject().put("openid", user).put("access_token", LocalBackend.issueToken(user))
                    .put("pay_token", payToken).put("expires_in", String.valueOf(EXPIRES_IN))
                    .put("pf", "qq_m_qq-" + appId).put("pfkey", md5(user + payToken));
        } catch (JSONException e) {
            listener.onError(new UiError(-2, "bad answer", e.toString()));
            return;
        }
        Intent intent = new Intent("com.tencent.mobileqq.LOGIN").setPackage(QQ_PACKAGE)
                .putExtra("appid", appId).putExtra("scope", scope);
        pendingRequest = REQUEST_LOGIN;
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /** params: the share's title, summary, targetUrl and imageUrl. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "com.tencent.mobileqq.SHARE", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "com.tencent.mobileqq.SHARE_QZONE", REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String action, int requestCode) {
        if (!qqInstalled(activity, listener)) {
            return;
        }
        try {
            pendingAnswer = new JSONObject().put("ret", 0);
        } catch (JSONException e) {
            listener.onError(new UiError(-2, "bad answer", e.toString()));
            return;
        }
        pendingRequest = requestCode;
        activity.startActivityForResult(new Intent(action).setPackage(QQ_PACKAGE).putExtras(params)
                .putExtra("appid", appId), requestCode);
    }

    /** false (and onError) without QQ. */
    private static boolean qqInstalled(Activity activity, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", QQ_PACKAGE));
            return false;
        }
    }

    /** QQ's return to the game's onActivityResult; false when it is not the answer of the screen QQ shows. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        JSONObject answer = pendingAnswer;
        if (requestCode != pendingRequest || answer == null) {
            return false;
        }
        pendingAnswer = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(answer);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return !accessToken.isEmpty() && !openId.isEmpty() && System.currentTimeMillis() < expiresAtMillis;
    }

    public void logout(Context context) {
        openId = "";
        accessToken = "";
        expiresAtMillis = 0;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
