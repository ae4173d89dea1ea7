/*
 * Feeds pipe events from the host into the SDK and checks the resulting cloud-play login and
 * sandbox state. Event 16 carries the login info JSON, whose extraData is Base64 JSON naming the
 * store identity; PriteDorUserManager keeps it as a CgInfo and the free-login API reports it
 * valid. setupCGLoginInfo then logs in asynchronously, and the result arrives through the user
 * listener that start installs into loginRet, while stat events reach the backend. Malformed info
 * gives no valid cloud info, and mode 6 info fails to log in. Event 1 sets the sandbox fields in
 * AppConfig, which are static and so are reset after the test.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.pritedor.PriteDorUserManager;
import app.qqlogin.QqLoginManager;
import app.qqlogin.QqLoginRet;
import app.wxlogin.WxLoginProxy;
import app.wxlogin.WxUserLoginRet;
import sandbox.AppConfig;
import zennorio.login.CgInfo;

/** Pipe events from the host: the cloud-play login info (16) and the sandbox mark (1). */
public class CloudLoginTest extends SdkTestBase {

    /**
     * An AtomicReference because the login result may be set off the test thread while await polls
     * it.
     */
    private final AtomicReference<UserLoginRet> loginRet = new AtomicReference<>();

    /** Starts the game and listens to free-login results, as the user module does. */
    private IFreeLoginUserApi start() {
        startGame();
        // Only login results are kept; wakeup and relation notices are ignored.
        PriteDorUserManager.getInstance().setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                loginRet.set(ret);
            }

            public void OnWakeupNotify(WakeupRet ret) {
            }

            public void OnRelationNotify(UserRelationRet relation) {
            }
        });
        return YSDKInnerApi.getPriteDorUserApiInstance();
    }

    /**
     * Unlike the debug panel test, the session fields here name a cloud session.
     */
    private static void sendLoginInfo(String loginInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("loginInfo", loginInfo);
        data.put("sessionType", "cloud");
        data.put("sessionId", "s-1");
        YSDKInnerApi.pipeEventDispatchEvent(16, data);
    }

    private static String loginInfo(int loginMode) throws Exception {
        // The store identity travels inside extraData as NO_WRAP Base64 of this JSON, so no line
        // breaks end up in the info.
        String extra = new JSONObject().put("guid", "g-1").put("openid", "yyb-open-1").toString();
        return new JSONObject().put("hostAppid", "1101234567").put("hostUserID", "host-1")
                .put("cloudUserID", "cloud-user-1").put("cloudToken", "cloud-token-1").put("loginChannel", 0)
                .put("loginMode", loginMode)
                .put("extraData", Base64.encodeToString(extra.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .toString();
    }

    /**
     * The text is searched in the whole event JSON, so it may sit in any field of a matching
     * event.
     */
    private static boolean backendGot(String eventCode, String text) {
        for (JSONObject event : backend.statEvents()) {
            if (eventCode.equals(event.optString("event_code")) && event.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginInfoFromThePipeLogsTheCloudUserIn() throws Exception {
        IFreeLoginUserApi api = start();
        String info = loginInfo(1);
        sendLoginInfo(info);

        CgInfo kept = PriteDorUserManager.getInstance().getCgLoginInfo();
        assertTrue(kept.isValid());
        assertEquals("cloud-user-1", kept.getCloudUserId());
        // loginChannel 0 in the info comes out as the QQ platform.
        assertEquals(ePlatform.QQ, kept.getPlatform());
        assertEquals("yyb-open-1", kept.getYybIdentityInfo().getOpenId());
        // The API hands back exactly the string that came through the pipe.
        assertEquals(info, api.getLoginInfo());
        assertTrue(api.isCloudLaunchInfoValid());
        // The cloud-play stand-in never runs inside a cloud game.
        assertFalse(YSDKInnerApi.isCloudEnv());

        api.setupCGLoginInfo();
        assertTrue(await(() -> loginRet.get() != null));
        // The cloud user id becomes open_id, the cloud token the access token, and the type 2
        // token also holds the cloud user id.
        UserLoginRet ret = loginRet.get();
        assertEquals(0, ret.ret);
        assertEquals("cloud-user-1", ret.open_id);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertEquals("cloud-token-1", ret.getAccessToken());
        assertEquals("cloud-user-1", ret.getTokenByType(2).value);
        assertTrue(await(() -> backendGot("YSDK_User_Login_LocalLogin_PRITEDOR", "cloud-user-1")));
        assertTrue(await(() -> backendGot("YSDK_Cloud_Yyb_Info", "yyb-open-1")));
    }

    @Test
    public void badOrPlatformLoginInfoGivesNoCloudLogin() throws Exception {
        IFreeLoginUserApi api = start();
        // Text that is not JSON leaves the kept info invalid and the launch info not valid.
        sendLoginInfo("{not json");
        assertFalse(PriteDorUserManager.getInstance().getCgLoginInfo().isValid());
        assertFalse(api.isCloudLaunchInfoValid());

        // Mode 6 is a QQ/WX login done by the cloud host; outside a cloud game it fails.
        sendLoginInfo(loginInfo(6));
        // Mode 6 info counts as valid launch info; only the login itself fails, with ret -1 and
        // flag 103102.
        assertTrue(api.isCloudLaunchInfoValid());
        api.setupCGLoginInfo();
        assertTrue(await(() -> loginRet.get() != null));
        assertEquals(-1, loginRet.get().ret);
        assertEquals(103102, loginRet.get().flag);
    }

    @Test
    public void beforeTheGameStartsTheSdkTheCloudLoginCallsOnlyLog() {
        // The login modules are registered by the game's init, which has not run yet.
        WxLoginProxy.getInstance().loginWithCloudRecord(new WxUserLoginRet());
        QqLoginManager.getInstance().loginWithCloudRecord(new QqLoginRet());
        YSDKInnerApi.getPriteDorUserApiInstance().setupCGLoginInfo();
        // Three calls are made, but only two of them log this message.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("loginWithCloudRecord is unavailable")).count());
    }

    @Test
    public void sandboxMarkFromThePipe() throws Exception {
        startGame();
        assertFalse(AppConfig.isSandbox());
        Map<String, String> data = new HashMap<>();
        data.put("packageName", "com.example.store");
        data.put("offerId", "offer-9");
        try {
            // Event 1 marks the sandbox and stores the package name and offer id; the finally
            // block resets the three static fields so later tests start outside the sandbox.
            YSDKInnerApi.pipeEventDispatchEvent(1, data);
            assertTrue(AppConfig.isSandbox());
            assertEquals("com.example.store", AppConfig.getPackageName());
            assertEquals("offer-9", AppConfig.getSandboxOfferId());
        } finally {
            setStatic(AppConfig.class, "sandbox", false);
            setStatic(AppConfig.class, "packageName", "");
            setStatic(AppConfig.class, "sandboxOfferId", "");
        }
    }
}
