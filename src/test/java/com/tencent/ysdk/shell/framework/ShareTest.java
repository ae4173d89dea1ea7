/*
 * Drives the share module end to end the way a game would. Each test calls start to launch the
 * game activity under Robolectric and register one ShareCallBack, logs in, makes a share call, and
 * then acts as QQ or WeChat answering it. QQ answers go back through the game activity's
 * onActivityResult via qqReturns. WeChat answers arrive through a freshly created
 * YSDKWXEntryActivity via weChatAnswers. Every callback is flattened into one string in results,
 * so a test waits for an exact string of kind, type, retCode and url, while backendGot checks the
 * stat events the SDK posted to the shared backend.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tencent.ysdk.shell.framework.config.ConfigReader;

import res.ResourceUtil;

/** Share as the game drives it through YSDKInnerApi, with the QQ and WeChat app stand-ins. */
public class ShareTest extends SdkTestBase {
    /**
     * The Robolectric application; weChatAnswers reads WeChat's launch from this application's
     * started-activity queue, not from the game activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the game's ShareCallBack was told: "success|error|cancel type retCode url". */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * An 8x6 bitmap handed to the SDK by most tests; the assertSame checks need this exact
     * instance back, and the byte checks compare against png(picture).
     */
    private final Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
    /**
     * Set by start; the QQ helpers read the game activity's own started-for-result queue through
     * it.
     */
    private ActivityController<PluginShellExample.GameActivity> game;
    private IShareApi share;

    /** The game starts (WeChat installed or not) and registers its share callback. */
    private void start(boolean weChat) {
        // Installed before startGame, because WxLoginTest shows that a WeChat installed after the
        // start is not registered with the game.
        if (weChat) {
            installWeChat();
        }
        game = startGame();
        share = YSDKInnerApi.getShareApiInstance();
        // The callback is registered on the instance YSDKInnerApi hands out after the game
        // started, so every share call in a test reports into the same results list.
        share.regShareCallBack(new ShareCallBack() {
            public void onSuccess(ShareRet ret) {
                record("success", ret);
            }

            public void onError(ShareRet ret) {
                record("error", ret);
            }

            public void onCancel(ShareRet ret) {
                record("cancel", ret);
            }
        });
    }

    private void record(String kind, ShareRet ret) {
        // A QQ picture share that succeeds records "success QQFriend 0 ", where the trailing space
        // is its empty url; URL shares end with their page instead.
        results.add(kind + " " + ret.shareType + " " + ret.retCode + " " + ret.url);
    }

    private void awaitResult(String result) {
        // results is the assertion message, so a timeout shows what the game was told instead.
        assertTrue(results.toString(), await(() -> results.contains(result)));
    }

    /** QQ's share screen the game opened for a result. */
    private ShadowActivity.IntentForResult awaitQq() {
        // The one-slot array lets the lambda hand out what it found; each poll takes the next
        // entry off the activity's queue, so the helper returns the first share screen not yet
        // taken.
        ShadowActivity.IntentForResult[] next = {null};
        assertTrue(await(() -> (next[0] = shadowOf(game.get()).getNextStartedActivityForResult()) != null));
        return next[0];
    }

    /** The player finishes (RESULT_OK) or leaves QQ's share screen; QQ returns to the game's onActivityResult. */
    private void qqReturns(ShadowActivity.IntentForResult screen, int resultCode) {
        // The result goes back with the original request intent and an empty data Intent, so only
        // resultCode separates a finished share from a cancelled one.
        shadowOf(game.get()).receiveResult(screen.intent, resultCode, new Intent());
    }

    /** WeChat takes the share and opens the game's WeChat entry with its answer (QQ's screens are passed over). */
    private void weChatAnswers() {
        // Same one-slot trick as awaitQq, filled from inside the polling lambda.
        Intent[] next = {null};
        assertTrue(await(() -> {
            // Drains started activities until it finds an ACTION_VIEW one (WeChat's) or the queue
            // is empty; an empty queue returns false so await polls again.
            do {
                next[0] = shadowOf(app).getNextStartedActivity();
            } while (next[0] != null && !Intent.ACTION_VIEW.equals(next[0].getAction()));
            return next[0] != null;
        }));
        // The game is paused while the entry activity is created and resumed after it, matching
        // the game leaving the front while WeChat answers; the entry is only created, never
        // started.
        game.pause();
        Robolectric.buildActivity(YSDKWXEntryActivity.class, next[0]).create();
        game.resume();
    }

    /** Whether the backend got the stat event with the parameters (key=value) in its event_value. */
    private static boolean backendGot(String eventCode, String... params) {
        // event_value is URL-decoded twice and split on '&' or ';' into key=value pairs, and every
        // param must equal a whole pair; "shareChannel=QQFriend" therefore does not match
        // "shareChannel=QQFriendURL", which the statistics test relies on.
        return backend.statEvents().stream().anyMatch(e -> e.optString("event_code").equals(eventCode)
                && Arrays.asList(URLDecoder.decode(URLDecoder.decode(e.optString("event_value"), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8).split("[&;]")).containsAll(Arrays.asList(params)));
    }

    private static Dialog awaitPanel() {
        // Requires the latest dialog to be showing, so a panel dismissed earlier in the same test
        // does not satisfy the wait.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String name) {
        // Views are found by resource name, resolved to ids through ResourceUtil.
        return dialog.findViewById(ResourceUtil.getViewIdByName(name));
    }

    private static Bitmap shownPicture(Dialog panel) {
        // Assumes the picture view holds a BitmapDrawable; any other drawable ends in a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view(panel, "com_tencent_ysdk_share_picture")).getDrawable()).getBitmap();
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the stream, which for a URL stream also ends the request to
        // the backend.
        try (InputStream data = in) {
            return data.readAllBytes();
        }
    }

    private byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These PNG bytes are the expected value; the tests require the bytes served from the
        // upload, or posted to the community page, to equal this encoding exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareOpensThePanelWithThePictureAndEachButtonStartsItsShare() {
        start(false);
        loginAsGuest();
        // Each pair is the panel button's id suffix and the shareChannel value its click stat must
        // carry.
        String[][] buttons = {{"qq", "QQFriend"}, {"qzone", "QZone"}, {"wx", "WXFriend"}, {"wx_timeline", "WXTimeLine"}};
        for (String[] button : buttons) {
            // The share is made again on each pass because clicking a button closes the panel, as
            // asserted below.
            share.share(picture, "title", "desc", "panel");
            Dialog panel = awaitPanel();
            assertSame(picture, shownPicture(panel));
            // A plain share hides the community button; the captureScreen test shows it visible.
            assertEquals(View.GONE, view(panel, "com_tencent_ysdk_share_bbs").getVisibility());
            view(panel, "com_tencent_ysdk_share_" + button[0]).performClick();
            assertFalse(panel.isShowing());
            // button[1] is the failure message, naming the channel that failed; "panel", the
            // share's last argument, comes back as extInfo.
            assertTrue(button[1], await(() -> backendGot("YSDK_Icon_SHARE_CLICK", "shareChannel=" + button[1], "extInfo=panel")));
        }
    }

    @Test
    public void captureScreenOpensThePanelWithTheCaptureAndTheCommunityButton() {
        start(false);
        loginAsGuest();
        Bitmap captured = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The capturer returns a fixed bitmap, so the panel must show exactly that instance.
        YSDKInnerApi.setScreenCapturer(() -> captured);
        share.captureScreen();
        Dialog panel = awaitPanel();
        assertSame(captured, shownPicture(panel));
        assertEquals(View.VISIBLE, view(panel, "com_tencent_ysdk_share_bbs").getVisibility());
    }

    @Test
    public void withTheShareSwitchOffTheCapturerIsRefusedWithoutACrash() throws Exception {
        // Reads ConfigReader's static Properties by reflection; the finally removes the key again
        // so later tests see the default switch.
        Properties config = ReflectionHelpers.getStaticField(ConfigReader.class, "config");
        config.setProperty("YSDK_SHARE_SWITCH", "false");
        try {
            start(false);
            // The module is closed: the game's capturer is turned away, and a capture or a share does nothing.
            share.setScreenCapturer(() -> picture);
            share.captureScreen();
            // No assertion follows: the test passes as long as none of these calls throws.
            share.shareURLToQQFriend("title", "desc", "", "https://game.example/closed", "ext");
        } finally {
            config.remove("YSDK_SHARE_SWITCH");
        }
    }

    @Test
    public void pictureSharesToQqAndQZoneUploadThePictureAndQqsAnswerReachesTheGameThroughOnActivityResult() throws Exception {
        start(false);
        loginAsQq(game.get());
        share.shareToQQFriend(picture, "title", "desc", "ext");
        ShadowActivity.IntentForResult toQq = awaitQq();
        // The QZone share below arrives with 10104 instead, so the request code tells the two QQ
        // targets apart.
        assertEquals(10103, toQq.requestCode);
        // QQ gets the picture the backend serves from the upload.
        String imageUrl = toQq.intent.getStringExtra("imageUrl");
        // QQ gets a link under the SDK's server url at /share/pic/, so the picture must have been
        // uploaded before QQ was opened.
        assertTrue(imageUrl, imageUrl.startsWith(YsdkCore.getInstance().getServerUrl() + "/share/pic/"));
        // Fetching that link from the backend must give back the same PNG bytes the picture
        // encodes to.
        assertTrue(Arrays.equals(png(picture), read(new URL(imageUrl).openStream())));
        qqReturns(toQq, Activity.RESULT_OK);
        awaitResult("success QQFriend 0 ");

        share.shareToQZone(picture, "title", "desc", "ext");
        ShadowActivity.IntentForResult toQzone = awaitQq();
        assertEquals(10104, toQzone.requestCode);
        // A cancelled QQ screen maps to the cancel callback with ERR_QQ_ERR_USER_CANCEL as its
        // retCode.
        qqReturns(toQzone, Activity.RESULT_CANCELED);
        awaitResult("cancel QZone " + ShareRet.ERR_QQ_ERR_USER_CANCEL + " ");
    }

    @Test
    public void pictureSharesToWeChatUploadDownloadAndWeChatsAnswerReachesTheGame() {
        start(true);
        loginAsGuest();
        share.shareToWXFriend(picture, "title", "desc", "ext");
        // Each WeChat share needs its own weChatAnswers, because each call takes one VIEW intent
        // off the queue.
        weChatAnswers();
        awaitResult("success WXFriend 0 ");
        share.shareToWXTimeline(picture, "title", "desc", "ext");
        weChatAnswers();
        awaitResult("success WXTimeLine 0 ");
    }

    @Test
    public void urlSharesGoToQqQZoneAndWeChatWithTheGamesArguments() {
        start(true);
        loginAsQq(game.get());
        String page = "https://game.example/event";
        share.shareURLToQQFriend("title", "desc", "https://game.example/thumb.png", page, "ext");
        ShadowActivity.IntentForResult toQq = awaitQq();
        // The four extras are joined with '|' and compared in one assert; targetUrl carries the
        // page and imageUrl the thumbnail exactly as the game passed them.
        assertEquals("title|desc|" + page + "|https://game.example/thumb.png", toQq.intent.getStringExtra("title") + "|"
                + toQq.intent.getStringExtra("summary") + "|" + toQq.intent.getStringExtra("targetUrl") + "|"
                + toQq.intent.getStringExtra("imageUrl"));
        qqReturns(toQq, Activity.RESULT_OK);
        // URL shares report a type with a URL suffix and carry the page as their url.
        awaitResult("success QQFriendURL 0 " + page);
        share.shareURLToQZone("title", "desc", "https://game.example/thumb.png", page, "ext");
        qqReturns(awaitQq(), Activity.RESULT_OK);
        awaitResult("success QZoneURL 0 " + page);

        // WeChat gets the thumbnail the SDK downloaded.
        String thumb = YsdkCore.getInstance().getServerUrl() + "/ad/image.png";
        // The thumbnail is served by the local backend, so the download succeeds; the result-code
        // test shows an empty thumbnail failing before WeChat is reached.
        share.shareURLToWXFriend("title", "desc", thumb, page, "ext");
        weChatAnswers();
        awaitResult("success WXFriendURL 0 " + page);
        share.shareURLToWXTimeline("title", "desc", thumb, page, "ext");
        weChatAnswers();
        awaitResult("success WXTimeLineURL 0 " + page);
    }

    @Test
    public void theCommunityPostSendsTheCaptureToItsPageAndThePagesOutcomeReachesTheGame() throws Exception {
        start(false);
        loginAsGuest();
        YSDKInnerApi.setScreenCapturer(() -> picture);
        share.captureScreen();
        Dialog panel = awaitPanel();
        view(panel, "com_tencent_ysdk_share_bbs").performClick();
        // The community button opens a new dialog holding the page, so the wait is for any latest
        // dialog other than the panel.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != panel));
        WebView page = pageOf(ShadowDialog.getLatestDialog());
        // The page opened must be the community site's.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://qzs.qq.com/open/mobile/community/"));

        // The page's getSharePicBase64 call answers JSON whose data field is itself a JSON string;
        // inside it, imageFile holds the capture as Base64 PNG.
        JSONObject post = new JSONObject(callFromPage(page, "getSharePicBase64").getString("data"));
        assertTrue(Arrays.equals(png(picture), Base64.decode(post.getString("imageFile"), Base64.DEFAULT)));
        assertEquals("游戏截图", post.getString("des"));
        // The page reports SUCCESS back, which must reach the game as a BBS success with retCode
        // 0.
        assertEquals(0, callFromPage(page, "shareCallBack?result=SUCCESS").getInt("result"));
        awaitResult("success BBS 0 ");
    }

    @Test
    public void shareStatisticsReachTheBackendAndOnlyUrlSharesReportAsUrlShares() {
        start(false);
        loginAsQq(game.get());
        // "stats" is the ext argument, which must come back as extInfo in the panel-callback stat.
        share.shareToQQFriend(picture, "title", "desc", "stats");
        qqReturns(awaitQq(), Activity.RESULT_OK);
        assertTrue(await(() -> backendGot("YSDK_Icon_SHARE_PANEL_CALLBACK", "shareChannel=QQFriend", "extInfo=stats",
                "shareResult=SUCCESS")));

        share.shareURLToQQFriend("title", "desc", "", "https://game.example/stats", "ext");
        qqReturns(awaitQq(), Activity.RESULT_OK);
        // A URL share sends two events, the share itself and its result, and both carry the page
        // url.
        assertTrue(await(() -> backendGot("YSDK_Share_URL", "url=https://game.example/stats")
                && backendGot("YSDK_Share_URL_Result", "url=https://game.example/stats", "shareChannel=QQFriendURL")));
        // Picture shares are not URL shares, nor the other way round.
        assertFalse(backendGot("YSDK_Share_URL_Result", "shareChannel=QQFriend"));
        // Together with the line above, the pair matching in backendGot keeps QQFriend and
        // QQFriendURL apart in both directions.
        assertFalse(backendGot("YSDK_Icon_SHARE_PANEL_CALLBACK", "shareChannel=QQFriendURL"));
    }

    @Test
    public void weChatAndQqAnswersMapToTheGamesResultCodes() {
        start(false);
        loginAsGuest();
        // Without QQ the QQ SDK answers an error.
        share.shareURLToQQFriend("title", "desc", "", "https://game.example/event", "ext");
        awaitResult("error QQFriendURL " + ShareRet.ERR_QQ_ERR_COMM + " https://game.example/event");

        // Without a thumbnail to download nothing goes to WeChat, and the game hears an error.
        share.shareURLToWXFriend("title", "desc", "", "https://game.example/event", "ext");
        // The empty thumbnail stops the WeChat share before any launch, and the error still
        // carries the share's type and url.
        awaitResult("error WXFriendURL " + ShareRet.ERR_WX_ERR_ERR_COMM + " https://game.example/event");
        // Each row is WeChat's error code, the callback kind the game gets, and the ShareRet code;
        // 7 stands for any code outside the mapped ones and ends as unknown.
        Object[][] answers = {{0, "success", ShareRet.SUCCESS}, {-2, "cancel", ShareRet.ERR_WX_ERR_USER_CANCEL},
                {-1, "error", ShareRet.ERR_WX_ERR_ERR_COMM}, {-3, "error", ShareRet.ERR_WX_ERR_SENT_FAILED},
                {-4, "error", ShareRet.ERR_WX_ERR_AUTH_DENIED}, {-5, "error", ShareRet.ERR_WX_ERR_UNSUPPORT},
                {7, "error", ShareRet.ERR_WX_ERR_UNKNOWN}};
        for (Object[] answer : answers) {
            results.clear();
            // The answer goes straight to handleIntent, and its result carries the type and url of
            // the last WeChat share request, even though that request ended in an error.
            YSDKInnerApi.handleIntent(new Intent().putExtra("wx_transaction", "WXShare1").putExtra("wx_share_err_code", (int) answer[0]));
            // Comparing with a one-element list checks that each answer produces exactly one
            // callback, which is why results is cleared before each one.
            assertEquals(List.of(answer[1] + " WXFriendURL " + answer[2] + " https://game.example/event"), results);
        }
        // WeChat's answer to another request (a login) is not a share's.
        results.clear();
        // Only the transaction differs from the share answers above, so the transaction alone
        // decides whether the answer belongs to a share.
        YSDKInnerApi.handleIntent(new Intent().putExtra("wx_transaction", "login1").putExtra("wx_share_err_code", 0));
        assertTrue(results.isEmpty());
    }
}
