/*
 * Drives WeChat login the way a game would. start launches the game and installs its listener, and
 * loginWeChat asks for a WX login and replays the intent the SDK launched into
 * YSDKWXEntryActivity. awaitLogin then waits for the first matching UserLoginRet in logins. Other
 * tests feed WeChat answers straight into YSDKInnerApi.handleIntent, build game messages with
 * ShowMessageFromWX to trigger wake-ups, or write records into WxUserTableModel to check expiry,
 * refresh and logout. logins, wakeups and relations are shared lists that collect what the game is
 * told, so the helpers clear them before acting.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.user.QQUserInfo;
import app.wxlogin.WxLoginProxy;
import app.wxlogin.WxUserLoginRet;
import backend.LocalBackend;
import user.WxUserTableModel;
import util.JsonResponse;
import wxauth.WxFirstLoginResponse;

/** WeChat login as the game drives it through YSDKInnerApi, with the WeChat app stand-in. */
public class WxLoginTest extends SdkTestBase {
    /**
     * The application whose started-activity queue holds WeChat's launch, and whose package
     * manager resolves the entry activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by restartGame in the tests that restart.
     */
    private ActivityController<PluginShellExample.GameActivity> game;

    /** The game starts and sets its listener, as the example's game does. */
    private void start() {
        game = startGame();
        listen();
    }

    /** The game's listener; what the start told the game before is dropped. */
    private void listen() {
        listenAsGame();
        // Clearing only after idleMain drops what the start told the game, so a late result from
        // the start is not taken for the next login.
        idleMain();
        logins.clear();
    }

    /** The first result the game is told that is wanted. */
    private UserLoginRet awaitLogin(Predicate<UserLoginRet> wanted) {
        assertTrue(await(() -> logins.stream().anyMatch(wanted)));
        // get relies on the await above having seen a match; when several results match, the
        // earliest one wins.
        return logins.stream().filter(wanted).findFirst().get();
    }

    /** WeChat opens the game's WeChat entry with the intent; the game comes back to the front after it. */
    private void weChatOpens(Intent intent) {
        game.pause();
        // The intent must resolve to the SDK's WeChat entry through the manifest, or the assertion
        // fails before anything is created.
        assertEquals(YSDKWXEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(YSDKWXEntryActivity.class, intent).create();
        game.resume();
    }

    /** The game asks for a WeChat login and WeChat answers with the player's consent. */
    private UserLoginRet loginWeChat() {
        // Pending work runs and logins is emptied first, so the awaited result belongs to this
        // login.
        idleMain();
        logins.clear();
        YSDKInnerApi.login(ePlatform.WX);
        idleMain();
        // The SDK's launch of WeChat is replayed into the entry activity, as WeChat would answer
        // it.
        weChatOpens(shadowOf(app).getNextStartedActivity());
        return awaitLogin(r -> true);
    }

    /** What WeChat sends when the player opens the game from a game message. */
    private Intent messageFromWeChat(String openId) {
        // The openId decides which wake-up the game gets: the logged-in player's id gives flag
        // 3302 and another id gives 3303.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.openId = openId;
        req.message.mediaTagName = "MSG_INVITE";
        req.message.messageExt = "room=7";
        req.lang = "zh_CN";
        req.country = "CN";
        Bundle extras = new Bundle();
        // toBundle writes the request into extras in the form the entry activity reads.
        req.toBundle(extras);
        // The scheme is the WX app id and the package is the game's own, so weChatOpens can
        // resolve the intent to the entry activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(YsdkCore.getInstance().getWxAppId() + "://"))
                .setPackage(app.getPackageName()).putExtras(extras);
    }

    /**
     * Both tokens are issued by LocalBackend for the openId; the expiry times are in seconds,
     * matching the tests' currentTimeMillis / 1000.
     */
    private static WxUserLoginRet wxRecord(String openId, long accessExpire, long refreshExpire) {
        WxUserLoginRet record = new WxUserLoginRet();
        record.open_id = openId;
        record.accessToken = LocalBackend.issueToken(openId);
        record.accessTokenExpire = accessExpire;
        record.refreshToken = LocalBackend.issueToken(openId);
        record.refreshTokenExpire = refreshExpire;
        return record;
    }

    @Test
    public void weChatLoginExchangesTheAuthCodeSavesTheRecordAndChecksAntiAddiction() {
        installWeChat();
        start();
        UserLoginRet ret = loginWeChat();
        // A successful WeChat login has flag 0, the WX platform, and non-empty tokens of both
        // kinds checked.
        assertEquals(0, ret.flag);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertFalse(ret.getAccessToken().isEmpty());
        assertFalse(ret.getTokenByType(4).value.isEmpty());
        WxUserLoginRet saved = WxUserTableModel.queryLatestLoginInfo();
        // The stored row holds the same openId and access token the game was told.
        assertEquals(ret.open_id + " " + ret.getAccessToken(), saved.open_id + " " + saved.accessToken);
        // The verify answer carried the anti-addiction judgement, which started the play timer.
        assertTrue(YSDKInnerApi.setAntiAddictGameEnd());
    }

    @Test
    public void withoutWeChatTheQrCodeScreenOpensAndClosingItCancels() {
        start();
        YSDKInnerApi.login(ePlatform.WX);
        idleMain();
        // Without WeChat installed, the QR screen is started from the game activity rather than
        // from the application.
        Intent screen = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(QRActivity.class.getName(), screen.getComponent().getClassName());
        game.pause();
        // The QR screen is fully set up and then backed out of, which must reach the game as flag
        // 2002.
        Robolectric.buildActivity(QRActivity.class, screen).setup().get().onBackPressed();
        game.resume();
        assertEquals(2002, awaitLogin(r -> true).flag);
    }

    @Test
    public void theStoredWeChatRecordLogsInAgainAfterARestart() {
        installWeChat();
        start();
        String openId = loginWeChat().open_id;

        // restartGame hands back a new controller, and listen re-registers the listener and drops
        // what the start said.
        game = restartGame(game);
        listen();
        // init(true)'s auto login has the server check the stored record (a timer login, ticket 9).
        assertTrue(await(() -> backend.statEvents().stream().anyMatch(e -> e.optString("event_code")
                .equals("YSDK_User_Login_Success") && e.optString("event_value").contains("loginPlatform%3Dwx")
                && e.optString("event_value").contains("ticket%3D9"))));
        assertTrue(YSDKInnerApi.switchUser(false));
        // The switch's answer is the result with login type 1, and it carries the same player.
        UserLoginRet ret = awaitLogin(r -> r.getLoginType() == 1);
        assertEquals(0, ret.flag);
        assertEquals(openId, ret.open_id);

        YSDKInnerApi.logout();
        YSDKInnerApi.autoLogin();
        // After logout, autoLogin ends with flag 3100 and login type 2.
        assertEquals(2, awaitLogin(r -> r.flag == 3100).getLoginType());
    }

    @Test
    public void aWakeUpFromWeChatTellsTheGameAndTheLaunchRecordLogsIn() {
        installWeChat();
        start();
        UserLoginRet first = loginWeChat();
        wakeups.clear();
        logins.clear();

        weChatOpens(messageFromWeChat(first.open_id));
        // Exactly one wake-up is expected for one message.
        assertTrue(await(() -> wakeups.size() == 1));
        WakeupRet wakeup = wakeups.get(0);
        assertEquals(3302, wakeup.flag);
        assertEquals(ePlatform.WX.val(), wakeup.platform);
        assertEquals("MSG_INVITE room=7 CN zh_CN", wakeup.media_tag_name + " " + wakeup.message_ext + " "
                + wakeup.country + " " + wakeup.lang);
        // A launch login follows the wake-up for the same player, with a new access token.
        UserLoginRet again = awaitLogin(r -> true);
        assertEquals(0, again.flag);
        assertEquals(first.open_id, again.open_id);
        // The launch login refreshed the stored tokens through the backend.
        assertNotEquals(first.getAccessToken(), again.getAccessToken());
    }

    @Test
    public void aWakeUpForAnotherPlayerKeepsWeChatsExtrasAndAsksForANewLogin() {
        installWeChat();
        start();
        loginWeChat();
        wakeups.clear();
        logins.clear();

        weChatOpens(messageFromWeChat("oOTHER"));
        assertTrue(await(() -> wakeups.size() == 1));
        // A message for another openId gives flag 3303, and its ext_info keeps WeChat's openId and
        // the onReq callback name.
        assertEquals(3303, wakeups.get(0).flag);
        assertEquals("oOTHER", wakeups.get(0).open_id);
        assertEquals("oOTHER", wakeups.get(0).ext_info.get("wx_openId"));
        assertEquals("onReq", wakeups.get(0).ext_info.get("wx_callback"));
        // WeChat's message carries no tokens for the other player: the game is asked to log in.
        assertTrue(YSDKInnerApi.switchUser(true));
        // The switch asks the game to log in, which reaches it as flag 3100.
        assertEquals(3100, awaitLogin(r -> true).flag);
    }

    @Test
    public void weChatAnswersMapToTheModulesFlagsAndARefusedSendFails() {
        start();
        // WeChat installed after the start: the game was not registered with it, so the send is refused.
        installWeChat();
        YSDKInnerApi.login(ePlatform.WX);
        // The refused send reaches the game as flag 2004.
        assertEquals(2004, awaitLogin(r -> true).flag);

        // Each pair is WeChat's errCode and the launch record's flag it must set; -1 ends in 2004,
        // the same flag as the refused send.
        int[][] answers = {{0, 0}, {-2, 2002}, {-4, 2003}, {-5, 2001}, {-1, 2004}};
        for (int[] answer : answers) {
            // The answer goes straight to handleIntent, bypassing the entry activity, under the
            // YSDKAuthLogin transaction.
            YSDKInnerApi.handleIntent(new Intent().putExtra("wx_callback", "onResp")
                    .putExtra("wx_transaction", "YSDKAuthLogin").putExtra("wx_errCode", answer[0]));
            // Read right after handleIntent with no await, so the flag must be set synchronously.
            assertEquals(answer[1], WxLoginProxy.getInstance().getLaunchRecord().flag);
        }
    }

    @Test
    public void aWeChatRecordExpiresADayBeforeItsRefreshTokenAndItsAccessTokenIsRefreshedNearItsExpiry() {
        long now = System.currentTimeMillis() / 1000;
        // The refresh token expires 86340 s from now, a minute short of a day, so the record reads
        // as flag 3100 even though the access token has two hours left.
        WxUserTableModel.saveLoginInfo(wxRecord("oW1", now + 7200, now + 86400 - 60));
        start();
        assertEquals(3100, WxLoginProxy.getInstance().getLoginRecord().flag);

        YSDKInnerApi.logout();
        // The access token has 1740 s left, under 30 minutes, and the refresh token 20 days, so
        // reading the record gives 3102 and starts a refresh.
        WxUserLoginRet nearExpiry = wxRecord("oW1", now + 1800 - 60, now + 20 * 86400);
        WxUserTableModel.saveLoginInfo(nearExpiry);
        // Reading the record starts the refresh through the backend.
        assertEquals(3102, WxLoginProxy.getInstance().getLoginRecord().flag);
        // The refresh replaces the access token but keeps the refresh token, and afterwards the
        // record reads flag 0.
        assertTrue(await(() -> !WxUserTableModel.queryLatestLoginInfo().accessToken.equals(nearExpiry.accessToken)));
        assertEquals(nearExpiry.refreshToken, WxUserTableModel.queryLatestLoginInfo().refreshToken);
        assertEquals(0, WxLoginProxy.getInstance().getLoginRecord().flag);
    }

    @Test
    public void queryUserInfoAnswersTheWeChatProfileFromTheBackendAndOfflineTheSavedOne() throws Exception {
        installWeChat();
        start();
        // A separate list for the callback overload; the overload without a callback fills
        // relations instead.
        List<UserRelationRet> answers = new CopyOnWriteArrayList<>();
        YSDKInnerApi.queryUserInfo(ePlatform.WX, answers::add);
        assertTrue(await(() -> answers.size() == 1));
        // Before any WeChat login the query answers 3100.
        assertEquals(3100, answers.get(0).flag);

        String openId = loginWeChat().open_id;
        // The backend's nickname is "player-" plus the openId's last four characters.
        String nick = "player-" + openId.substring(openId.length() - 4);
        YSDKInnerApi.queryUserInfo(ePlatform.WX);
        assertTrue(await(() -> relations.size() == 1));
        assertEquals(0, relations.get(0).flag);
        assertEquals(nick, relations.get(0).persons.get(0).nickName);
        assertEquals(nick, WxUserTableModel.queryPersonInfo(openId).nickName);

        // With the backend stopped, the query must answer from the saved profile; the finally
        // restarts the backend even if the wait fails.
        backend.stop();
        try {
            YSDKInnerApi.queryUserInfo(ePlatform.WX, answers::add);
            assertTrue(await(() -> answers.size() == 2));
        } finally {
            backend.start(18080);
        }
        // The offline answer says it came from the local cache and still carries the saved
        // nickname.
        assertEquals("wx query user info succ from local cache!", answers.get(1).msg);
        assertEquals(nick, answers.get(1).persons.get(0).nickName);
        // Online again (this also lets the request thread finish what failed while offline).
        YSDKInnerApi.queryUserInfo(ePlatform.WX, answers::add);
        assertTrue(await(() -> answers.size() == 3));
        assertEquals("wx query user info succ!", answers.get(2).msg);
    }

    @Test
    public void aLoginAnswerLackingTheNickNameKeepsItsTokensOutOfTheLog() throws Exception {
        startGame();
        WxFirstLoginResponse answer = new WxFirstLoginResponse();
        // The answer has tokens but no nickname field, and parsing still fills the access token.
        answer.parseResponse(new JsonResponse(new JSONObject().put("ret", 0).put("atk", "ATK-1").put("atk_expire", 7200)
                .put("first", 0).put("openid", "oW1").put("rtk", "RTK-1").put("regChannel", "10001").put("pfKey", "k").put("pf", "p")));
        assertEquals("ATK-1", answer.accessToken);
        // No log line may contain either token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("ATK-1") || l.msg.contains("RTK-1")));
    }

    @Test
    public void theWeChatLoginRecordIsTheGamesRecordUntilLogout() {
        installWeChat();
        start();
        UserLoginRet told = loginWeChat();
        UserLoginRet record = YSDKInnerApi.getLoginRecord();
        assertEquals(0, record.flag);
        assertEquals(ePlatform.WX.val(), record.platform);
        assertEquals(told.open_id + " " + told.getAccessToken(), record.open_id + " " + record.getAccessToken());

        YSDKInnerApi.logout();
        assertEquals(3100, YSDKInnerApi.getLoginRecord().flag);
        assertEquals("", WxUserTableModel.queryLatestLoginInfo().accessToken);
    }

    @Test
    public void theWeChatManifestCheckLogsEachMissingDeclaration() {
        ActivityController<PluginShellExample.GameActivity> first = startGame();
        // With the real manifest, the check logs no WeChat entry errors.
        assertEquals("", wxCheckErrors());

        // A declaration with none of the required flags; even with taskAffinity set to the package
        // name, the check still reports taskAffinity.
        ActivityInfo bare = new ActivityInfo();
        bare.packageName = app.getPackageName();
        bare.name = YSDKWXEntryActivity.class.getName();
        bare.taskAffinity = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(bare);
        // The log is cleared so that only the restart's check output counts.
        ShadowLog.clear();
        restartGame(first);
        String errors = wxCheckErrors();
        for (String wanted : new String[]{"excludeFromRecents", "exported", "singleTop", "taskAffinity"}) {
            assertTrue(errors, errors.contains(wanted));
        }
    }

    private static String wxCheckErrors() {
        // Keeps only ERROR logs under YSDK_CHECK that mention WXEntryActivity, joined by newlines;
        // it is the empty string when there are none.
        return ShadowLog.getLogsForTag("YSDK_CHECK").stream().filter(l -> l.type == Log.ERROR)
                .map(l -> l.msg).filter(m -> m.contains("WXEntryActivity")).collect(Collectors.joining("\n"));
    }

    @Test
    public void theWeChatTableKeepsLoginAndProfileInOneRowAndLogoutBlanksTheTokens() {
        startGame();
        WxUserLoginRet login = wxRecord("oT1", 1000, 2000);
        login.pf = "pf-1";
        login.setRegChannel("10001");
        assertTrue(WxUserTableModel.saveLoginInfo(login));
        QQUserInfo person = new QQUserInfo();
        person.openId = "oT1";
        person.nickName = "nick";
        person.city = "深圳";
        assertTrue(WxUserTableModel.savePersonInfo(person));
        WxUserLoginRet read = WxUserTableModel.queryLatestLoginInfo();
        // One row holds the login fields, pf and regChannel together.
        assertEquals("oT1 pf-1 10001 " + login.accessToken + " 2000",
                read.open_id + " " + read.pf + " " + read.getRegChannel() + " " + read.accessToken + " " + read.refreshTokenExpire);

        // clearLoginInfo returns 1 here, with the single row saved.
        assertEquals(1, WxUserTableModel.clearLoginInfo());
        read = WxUserTableModel.queryLatestLoginInfo();
        // The double spaces are pf and accessToken left empty; open_id stays, and
        // refreshTokenExpire becomes 0.
        assertEquals("oT1   0", read.open_id + " " + read.pf + " " + read.accessToken + " " + read.refreshTokenExpire);
        QQUserInfo kept = WxUserTableModel.queryPersonInfo("oT1");
        // The profile saved into the same row survives the token clearing.
        assertEquals("nick 深圳", kept.nickName + " " + kept.city);
    }
}
