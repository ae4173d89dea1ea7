/*
 * Drives the pay calls through YSDKInnerApi under Robolectric and checks the PayRet the listener
 * gets, the request APMidasPayAPI last received, the after-pay broadcasts and the stat events.
 * Each test instance fills results and afterPay in arrival order. start() registers the broadcast
 * receiver, and startLoggedIn adds a QQ login on top of it. Other tests cover the signed product
 * id, the server pay switch, the login gates, the sandbox offer id, the JiWan H5 pay dialog, the
 * manifest self-check, and HadesLoader downloading a library and handing on an AES-encrypted copy.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import com.tencent.ysdk.hadeslib.HadesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.hades.HadesLoader;
import app.pay.PayApi;
import app.pritedor.PriteDorUserManager;
import app.pritedor.PriteDorUserModule;
import backend.LocalBackend;
import broadcast.LocalBroadcaster;
import hash.HashUtil;
import module.BaseUserModule;
import modules.ModuleManager;
import res.ResourceUtil;
import sandbox.AppConfig;

/** The pay calls as the game makes them through YSDKInnerApi, answered by the payment stand-in. */
public class PayTest extends SdkTestBase {
    /**
     * Every PayRet the listener gets, in order; awaitResult waits on its size.
     */
    private final List<PayRet> results = new ArrayList<>();
    private final PayListener listener = results::add;
    /**
     * Each after-pay broadcast in order; the pay_scene and pay_errorcode extras tell paid from
     * failed.
     */
    private final List<Intent> afterPay = new ArrayList<>();

    /** Starts the game with a receiver of the after-pay broadcast. */
    private Activity start() throws Exception {
        Activity game = startGame().get();
        // Registered on YsdkCore's context before any pay is made, so no after-pay broadcast of
        // the test is missed.
        LocalBroadcaster.getInstance(YsdkCore.getInstance().getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                afterPay.add(intent);
            }
        }, new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
        return game;
    }

    /** Starts the game as start() does, with the player logged in through QQ. */
    private UserLoginRet startLoggedIn() throws Exception {
        return loginAsQq(start());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BaseUserModule> modules() throws ReflectiveOperationException {
        // ModuleManager's module map is private, so reflection reaches it; the map returned is the
        // field's own object, so putting into it changes which module the SDK finds.
        Field f = ModuleManager.class.getDeclaredField("modules");
        f.setAccessible(true);
        return (Map<String, BaseUserModule>) f.get(ModuleManager.getInstance());
    }

    private PayRet awaitResult(int index) {
        // Waits until the list holds more than index entries; e.g. awaitResult(1) returns the
        // second PayRet.
        assertTrue(await(() -> results.size() > index));
        return results.get(index);
    }

    private static PayItem gem() {
        PayItem item = new PayItem();
        item.id = "g1";
        item.name = "Gem";
        item.desc = "shiny";
        item.unit = "piece";
        // Price 10 and num 2 appear in the signed payitem as g1*10*2.
        item.price = 10;
        item.num = 2;
        return item;
    }

    private static PayBuyGoodsPara order(String tokenUrl) {
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.zoneId = "1";
        para.tokenType = 1;
        para.goodsTokenUrl = tokenUrl;
        para.ysdkExt = "ext";
        return para;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        // Splits a query such as a=1&b=x=y into a=1 and b=x=y: only the first = splits a pair, and
        // a pair with no = makes substring throw.
        for (String pair : query.split("&")) {
            map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return map;
    }

    @Test
    public void buyGoodsGoesToThePaymentSdkWithTheSessionAndTheUnpaidAnswerComesBack() throws Exception {
        UserLoginRet login = startLoggedIn();
        // No pay answer was queued, so the default answer comes back: ret 1, flag 4001, and an
        // after-pay-failed broadcast with error code 2.
        YSDKInnerApi.buyGoods(order("/token/abc"), listener);

        PayRet ret = awaitResult(0);
        assertEquals(1, ret.ret);
        assertEquals(4001, ret.flag);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertEquals("ext", ret.ysdkExtInfo);
        APMidasGoodsRequest request = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        // Besides the login's open id, pay token and pf, the request carries fixed offer id,
        // session type and session id values.
        assertEquals("1450012345", request.offerId);
        assertEquals(login.open_id, request.openId);
        assertEquals(login.getPayToken(), request.openKey);
        assertEquals(login.pf, request.pf);
        assertEquals("kp_actoken", request.sessionType);
        assertEquals("openid", request.sessionId);
        assertEquals("1", request.zoneId);
        assertEquals("/token/abc", request.goodsTokenUrl);
        assertTrue(await(() -> afterPay.size() == 1));
        assertEquals("afterPayFailed", afterPay.get(0).getStringExtra("pay_scene"));
        assertEquals("2", afterPay.get(0).getStringExtra("pay_errorcode"));
    }

    @Test
    public void buyGoodsByTokenUrlAndBySignedItemTakeTheSamePath() throws Exception {
        startLoggedIn();
        YSDKInnerApi.buyGoods("2", "/token/xyz", true, null, "channel", listener);
        assertEquals(4001, awaitResult(0).flag);
        APMidasGoodsRequest byCode = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        // The token-url form sends token type 1, the signed-item form below token type 3.
        assertEquals(1, byCode.tokenType);
        assertEquals("/token/xyz", byCode.goodsTokenUrl);
        assertEquals("2", byCode.zoneId);

        YSDKInnerApi.buyGoods("3", gem(), "balance", null, false, "detail", "info", listener);
        PayRet ret = awaitResult(1);
        assertEquals(4001, ret.flag);
        assertEquals("info", ret.ysdkExtInfo);
        APMidasGoodsRequest byItem = (APMidasGoodsRequest) APMidasPayAPI.getLastRequest();
        assertEquals(3, byItem.tokenType);
        assertEquals("piece", byItem.unit);
        // The item form sends as product id what getPayProductId gives for the same item, balance
        // and detail with the first flag false.
        assertEquals(YSDKInnerApi.getPayProductId(false, gem(), "balance", "detail"), byItem.prodcutId);
    }

    @Test
    public void rechargeGoesToThePaymentSdk() throws Exception {
        startLoggedIn();
        YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
        PayRet ret = awaitResult(0);
        assertEquals(4001, ret.flag);
        assertEquals("cp", ret.ysdkExtInfo);
        APMidasGameRequest request = (APMidasGameRequest) APMidasPayAPI.getLastRequest();
        assertEquals("60", request.saveValue);
        assertEquals("common", request.acctType);
    }

    @Test
    public void paymentResultCodesMapToThePayRet() throws Exception {
        startLoggedIn();
        // 0 is paid (ret 0, flag 0), 3 gives ret 1 with flag 4002, and an unknown code such as
        // 1234 is passed on as the flag.
        int[] codes = {0, 3, 1234};
        for (int code : codes) {
            APMidasResponse answer = new APMidasResponse();
            answer.resultCode = code;
            answer.payState = 0;
            APMidasPayAPI.answerNextPay(answer);
            YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
            // The size is read after the call, so each pass waits for the entry this recharge
            // adds.
            awaitResult(results.size());
        }
        assertEquals(0, results.get(0).ret);
        assertEquals(0, results.get(0).flag);
        assertEquals(1, results.get(1).ret);
        assertEquals(4002, results.get(1).flag);
        assertEquals(1234, results.get(2).flag);
        assertTrue(await(() -> afterPay.size() == 3));
        assertEquals("afterPay", afterPay.get(0).getStringExtra("pay_scene"));
        assertEquals("afterPayFailed", afterPay.get(1).getStringExtra("pay_scene"));
    }

    @Test
    public void payProductIdIsTheSignedQuery() {
        // Called before startGame, the product id is empty.
        assertEquals("", YSDKInnerApi.getPayProductId(true, gem(), "1", "meta"));
        startGame();
        // No login is needed: the query is signed all the same.
        Map<String, String> signed = query(YSDKInnerApi.getPayProductId(true, gem(), "1", "meta"));
        // payitem is id*price*num and goodsmeta name*desc; appmode is 2 with the first argument
        // true and 1 with it false, as the last line checks.
        assertEquals("g1*10*2", signed.get("payitem"));
        assertEquals("2", signed.get("appmode"));
        assertEquals("Gem*shiny", signed.get("goodsmeta"));
        assertEquals("meta", signed.get("app_metadata"));
        // The sig is the MD5 of the four values and the third argument, sorted and joined with
        // nothing between them.
        String[] values = {"g1*10*2", "2", "Gem*shiny", "meta", "1"};
        Arrays.sort(values);
        assertEquals(HashUtil.md5(String.join("", values)), signed.get("sig"));
        assertEquals("1", query(YSDKInnerApi.getPayProductId(false, gem(), "1", "meta")).get("appmode"));
    }

    @Test
    public void serverPaySwitchRefusesEveryPayCallAndShowsItsMessage() throws Exception {
        startLoggedIn();
        MsgItem notice = new MsgItem();
        notice.setMessageType(3);
        notice.setText("pay is closed");
        Object lastRequest = APMidasPayAPI.getLastRequest();
        // notifyMessage(false, notice) switches pay off with this message, which each refused call
        // then shows as a toast.
        PayApi.getInstance().getService().notifyMessage(false, notice);

        YSDKInnerApi.buyGoods(order("/token/abc"), listener);
        YSDKInnerApi.buyGoods("2", "/token/xyz", true, null, "channel", listener);
        YSDKInnerApi.buyGoods("3", gem(), "balance", null, false, "detail", "info", listener);
        YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
        assertTrue(await(() -> backend.statEvents().stream()
                .filter(e -> "YSDK_Pay_Disable".equals(e.optString("event_code"))).count() == 4));
        assertTrue(await(() -> ShadowToast.shownToastCount() == 4));
        assertEquals("pay is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        // No listener answer and the same last request: the refused calls never reach
        // APMidasPayAPI.
        assertSame(lastRequest, APMidasPayAPI.getLastRequest());
    }

    @Test
    public void payGatesAnswerAsTheCodeSays() throws Exception {
        Activity game = start();
        // Without a login the empty access token stops the pay; buying goods and recharge both tell the listener.
        YSDKInnerApi.buyGoods(order("/token/abc"), listener);
        YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
        awaitResult(1);
        for (PayRet noLogin : results) {
            assertEquals(1, noLogin.ret);
            assertEquals(103119, noLogin.flag);
            assertEquals(-1, noLogin.payState);
        }
        assertEquals(Arrays.asList("ext", "cp"), Arrays.asList(results.get(0).ysdkExtInfo, results.get(1).ysdkExtInfo));
        assertTrue(await(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(103119)"));

        // In a cloud game the login's pf must come from the cloud session.
        loginAsQq(game);
        // A user_free_login module that reports a cloud environment with platform id cloud_m makes
        // the pf check fail with 103120.
        modules().put("user_free_login", new PriteDorUserModule() {
            @Override
            public boolean isCloudEnv() {
                return true;
            }

            @Override
            public String getCloudPlatformId() {
                return "cloud_m";
            }
        });
        // cgUserInterface is set to null so the manager does not go on using what it held before
        // the module was replaced.
        Field cached = PriteDorUserManager.class.getDeclaredField("cgUserInterface");
        cached.setAccessible(true);
        cached.set(PriteDorUserManager.getInstance(), null);
        YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
        assertEquals(103120, awaitResult(2).flag);
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast().endsWith("(103120)")));
        YSDKInnerApi.buyGoods(order("/token/abc"), listener);
        assertEquals(103120, awaitResult(3).flag);
    }

    @Test
    public void inTheSandboxTheOfferIdAndKeyComeFromTheBackendFirst() throws Exception {
        start();
        loginAsGuest();
        Map<String, String> mark = new HashMap<>();
        mark.put("packageName", "com.example.game");
        try {
            // Event 1 with a package name puts the SDK in the sandbox; the finally block resets
            // the four static AppConfig fields so later tests run outside it.
            YSDKInnerApi.pipeEventDispatchEvent(1, mark);
            YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
            // A guest's record keeps no access token: with the key in, the pay stops at that gate.
            assertEquals(103119, awaitResult(0).flag);
            // In the sandbox the offer id must equal the core's QQ app id.
            assertEquals(YsdkCore.getInstance().getQqAppId(), AppConfig.getSandboxOfferId());
            Field key = AppConfig.class.getDeclaredField("sandboxToken");
            key.setAccessible(true);
            // Only the key's length, 32 characters, is checked.
            assertEquals(32, ((String) key.get(null)).length());
            // The sandbox offer id is signed in place of the caller's value.
            String[] values = {"g1*10*2", "2", "Gem*shiny", "meta", AppConfig.getSandboxOfferId()};
            Arrays.sort(values);
            assertEquals(HashUtil.md5(String.join("", values)),
                    query(YSDKInnerApi.getPayProductId(true, gem(), "1", "meta")).get("sig"));
        } finally {
            setStatic(AppConfig.class, "sandbox", false);
            setStatic(AppConfig.class, "packageName", "");
            setStatic(AppConfig.class, "sandboxOfferId", "");
            setStatic(AppConfig.class, "sandboxToken", "");
        }
    }

    private static Dialog awaitNewDialog(Dialog previous) {
        // The new dialog must differ from the one passed in, so the recharge dialog is told apart
        // from the buy dialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void jiWanModeOpensTheH5PayDialogForBuyAndRecharge() throws Exception {
        enterJiWanMode();
        startLoggedIn();
        YSDKInnerApi.buyGoods("2", "/token/xyz", true, null, "channel", listener);
        Dialog buy = awaitNewDialog(null);
        ViewGroup container = buy.findViewById(ResourceUtil.getViewIdByName("com_tencent_h5_pay_webview_container"));
        WebView page = (WebView) container.getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page carries the url-encoded token url in its params; e.g. /token/xyz appears as
        // %2Ftoken%2Fxyz.
        assertTrue(url, url.startsWith("https://pay.qq.com/h5/index.shtml?") && url.contains("params=%2Ftoken%2Fxyz"));
        // A link to a pay app that is not installed leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1"));
        assertTrue(buy.isShowing());
        // Loading the success callback url ends the pay with ret 0 and flag 0 and closes the
        // dialog.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK");
        assertEquals(0, awaitResult(0).ret);
        assertEquals(0, results.get(0).flag);
        assertFalse(buy.isShowing());

        YSDKInnerApi.recharge("1", "60", true, null, "cp", listener);
        Dialog recharge = awaitNewDialog(buy);
        // The back key up and the close button each answer 4003, and the dialog is closed after
        // the button.
        recharge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(4003, awaitResult(1).flag);
        recharge.findViewById(ResourceUtil.getViewIdByName("com_tencent_h5_pay_webview_close")).performClick();
        assertEquals(4003, awaitResult(2).flag);
        assertFalse(recharge.isShowing());
        // The H5 cashier takes no order that the client signed.
        YSDKInnerApi.buyGoods("3", gem(), "balance", null, false, "detail", "info", listener);
        assertTrue(await(() -> "暂不支持道具直购客户端下单".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void payManifestSelfCheckLogsEachMissingDeclaration() {
        startGame();
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("YSDK_CHECK").forEach(log -> logged.add(log.msg));
        for (String permission : new String[]{"WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE", "ACCESS_WIFI_STATE"}) {
            assertTrue(logged.contains("Missing Android Permission android.permission." + permission));
        }
        assertFalse(logged.contains("Missing Android Permission android.permission.INTERNET"));
        for (String activity : new String[]{"proxyactivity.APMidasPayProxyActivity", "wx.APMidasWXPayActivity",
                "qq.APMidasQQWalletActivity", "jsbridge.APWebJSBridgeActivity"}) {
            assertTrue(activity, logged.contains("AndroidMainfest: activity: com.tencent.midas." + activity
                    + "has not been declared in AndroidMainfest.xml !"));
        }
    }

    /** The Hades stand-in's file read back: the loader hands on the AES cipher text keyed by the md5's MD5. */
    private static byte[] handedOn(String md5) throws Exception {
        // AES in ECB mode with PKCS5 padding; the 16-byte MD5 digest of the md5 string serves as
        // an AES-128 key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(md5.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The file read is the one at the path HadesManager reports as loaded.
        return cipher.doFinal(Files.readAllBytes(new File(HadesManager.getInstance().getLoadedPath()).toPath()));
    }

    @Test
    public void hadesLoaderDownloadsTransformsAndHandsOnTheLibrary() throws Exception {
        Activity game = startGame().get();
        String md5 = LocalBackend.hadesLibraryMd5("libhades.so");
        File library = new File(game.getApplicationInfo().dataDir, "libhades.so");
        // Building the loader starts the download; the test then waits until HadesManager reports
        // the expected md5.
        new HadesLoader(YsdkCore.getInstance().getServerUrl() + "/hades/libhades.so", "libhades.so", md5);
        assertTrue(await(() -> md5.equals(HadesManager.getInstance().getLoadedMd5())));
        // The handed-on copy sits beside the download with D appended, e.g. libhades.so becomes
        // libhades.soD.
        assertEquals(library.getPath() + "D", HadesManager.getInstance().getLoadedPath());
        assertSame(game, HadesManager.getInstance().getContext());
        String downloaded = new String(Files.readAllBytes(library.toPath()), StandardCharsets.UTF_8);
        // The download must hash to the md5 the backend gave, and decrypting the handed-on copy
        // must give the same text back.
        assertEquals(md5, HashUtil.md5(downloaded));
        assertEquals(downloaded, new String(handedOn(md5), StandardCharsets.UTF_8));

        // A library already in the data folder is loaded without a download.
        Files.write(library.toPath(), "kept library".getBytes(StandardCharsets.UTF_8));
        // The file already in the data folder is used under the new md5, so the decrypted copy
        // holds its text rather than anything from the other url.
        new HadesLoader(YsdkCore.getInstance().getServerUrl() + "/hades/other.so", "libhades.so", "md5-2");
        // No await here: with the file present, the load is expected to be done when the
        // constructor returns.
        assertEquals("md5-2", HadesManager.getInstance().getLoadedMd5());
        assertEquals("kept library", new String(handedOn("md5-2"), StandardCharsets.UTF_8));

        HadesLoader.reportEvent("YSDK_Hades_Load", 0, "loaded", null);
        // The event must carry the device model and a pay_brand field.
        assertTrue(await(() -> backend.statEvents().stream().anyMatch(e -> "YSDK_Hades_Load".equals(e.optString("event_code"))
                && e.toString().contains(Build.MODEL) && e.toString().contains("pay_brand"))));
    }
}
