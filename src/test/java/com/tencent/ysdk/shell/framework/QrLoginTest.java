/*
 * Tests the WeChat QR login screen under Robolectric. Before each test, the factory's static
 * instance is replaced by a recording wrapper that keeps the app id, signature and listener passed
 * to auth and forwards every call. After each test, the factory's prior object is put back.
 * openQrScreen starts the game and waits for the QR bitmap. Each test then settles the login,
 * either through the captured listener or the back key, and checks that the activity finishes and
 * that the local backend received matching stat events.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import res.ResourceUtil;

/** The WeChat QR login screen: signed parameters from the backend, the QR image, the result. */
public class QrLoginTest extends SdkTestBase {

    /** The WeChat stand-in, remembering the parameters and the listener the presenter hands it. */
    private static class Recording implements IDiffDevOAuth {
        /**
         * Taken when the wrapper is built, before recordOAuth installs it, so forwarding never
         * reaches the wrapper itself and restoreOAuth can reinstate this object.
         */
        final IDiffDevOAuth real = DiffDevOAuthFactory.getDiffDevOAuth();
        /**
         * Volatile so that values written by auth on another thread are visible to the test
         * thread's assertions.
         */
        volatile String appId;
        volatile String signature;
        volatile OAuthListener listener;

        public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                            OAuthListener listener) {
            this.appId = appId;
            this.signature = signature;
            this.listener = listener;
            return real.auth(appId, scope, nonceStr, timestamp, signature, listener);
        }

        public boolean stopAuth() {
            return real.stopAuth();
        }

        public void removeAllListeners() {
            real.removeAllListeners();
        }
    }

    private Recording oauth;

    @Before
    public void recordOAuth() throws Exception {
        oauth = new Recording();
        // Must run before openQrScreen, so the screen's auth call goes through the wrapper and the
        // listener can be captured.
        setStatic(DiffDevOAuthFactory.class, "instance", oauth);
    }

    @After
    public void restoreOAuth() throws Exception {
        setStatic(DiffDevOAuthFactory.class, "instance", oauth.real);
    }

    private QRActivity openQrScreen() {
        startGame();
        QRActivity activity = Robolectric.buildActivity(QRActivity.class).setup().get();
        ImageView image = activity.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_qrCodeIm"));
        // Polls for up to 10 s because the image is set only after backend answers arrive on other
        // threads.
        assertTrue(await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
        assertEquals(View.VISIBLE, image.getVisibility());
        return activity;
    }

    /**
     * Matches when an event has both codes exactly and its URL-decoded value contains the text.
     * For example, "ticket%3Dauth-code-1" decodes to "ticket=auth-code-1". Missing keys read as
     * "", so they do not match.
     */
    private static boolean backendGot(String eventCode, String failCode, String valueText) {
        for (JSONObject event : backend.statEvents()) {
            if (eventCode.equals(event.optString("event_code")) && failCode.equals(event.optString("param_FailCode"))
                    && URLDecoder.decode(event.optString("event_value"), StandardCharsets.UTF_8).contains(valueText)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void qrCodeIsShownAndTheAuthResultIsHandedOn() {
        QRActivity activity = openQrScreen();
        assertEquals(YsdkCore.getInstance().getWxAppId(), oauth.appId);
        // Requires exactly 40 lowercase hex digits; the first argument prints the signature if the
        // check fails.
        assertTrue(oauth.signature, oauth.signature.matches("[0-9a-f]{40}"));

        // Simulates WeChat reporting success; both expected events must then carry this code as
        // the ticket.
        oauth.listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "auth-code-1");
        ImageView image = activity.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_qrCodeIm"));
        assertEquals(View.INVISIBLE, image.getVisibility());
        assertTrue(activity.isFinishing());
        assertTrue(await(() -> backendGot("YSDK_User_Login_FirstScanLogin_WX_RESULT", "0", "ticket=auth-code-1")));
        assertTrue(await(() -> backendGot("YSDK_User_Login_Success", "0", "ticket=auth-code-1")));
    }

    @Test
    public void backCancelsTheQrLogin() {
        QRActivity activity = openQrScreen();
        // Cancelling is expected to report -2 both as the fail code and as loginErrorCode.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(await(() -> backendGot("YSDK_User_Login_FirstScanLogin_WX_RESULT", "-2", "loginErrorCode=-2")));
        assertTrue(await(() -> backendGot("YSDK_User_Login_Fail", "-2", "loginErrorCode=-2")));
    }
}
