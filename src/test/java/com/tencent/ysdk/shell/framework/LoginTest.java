/*
 * Drives the game's login calls through YSDKInnerApi under Robolectric and checks what the game's
 * listener, the stored records and the backend's stat events receive. Helpers start the game with
 * its listeners attached, finish a QQ login by answering the activity the SDK starts for result,
 * and build launch intents and stored QQ records with tokens issued by LocalBackend. The tests
 * follow logins through restarts, wake-up intents, record expiry, profile queries, logout, the
 * sandbox pipe and JiWan mode. The logins, wakeups and relations lists grow in the order the SDK
 * answers, so tests index them from 0.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.pipe.PipeService;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import app.qqlogin.QqLoginManager;
import app.qqlogin.QqLoginRet;
import backend.LocalBackend;
import guest.GuestUserLoginRet;
import login.LoginManager;
import qquser.QQUserTable;
import sandbox.AppConfig;
import ysdk.guest.GuestUserDao;

/** Login as the game drives it through YSDKInnerApi: QQ (through the QQ app stand-in) and guest. */
public class LoginTest extends SdkTestBase {
    /**
     * Listening starts right after the game starts and before any login is asked for, so indexes
     * into logins count from the first answer.
     */
    private ActivityController<PluginShellExample.GameActivity> start() {
        ActivityController<PluginShellExample.GameActivity> game = startGame();
        listenAsGame();
        return game;
    }

    /** The next result the game is told. */
    private UserLoginRet nextLogin(int before) {
        // before is the size taken before the request, so the answer is the entry at that index;
        // e.g. with one earlier login, nextLogin(1) waits for a second entry and returns it.
        assertTrue(await(() -> logins.size() > before));
        return logins.get(before);
    }

    /** The game asks for a QQ login and QQ comes back with the player's consent. */
    private UserLoginRet loginQq(Activity game) {
        int before = logins.size();
        YSDKInnerApi.login(ePlatform.QQ);
        // Idling the main looper first lets the SDK start the activity for result that the next
        // lines answer.
        idleMain();
        ShadowActivity shadow = shadowOf(game);
        // Answering that started intent with RESULT_OK plays the player's consent; the result then
        // reaches the game's listener.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        return nextLogin(before);
    }

    private static Intent qqLaunch(String openId, String accessToken) {
        // The access and pay token extras carry the same token, and platformId qq_m is the extra
        // handleIntent and onNewIntent read as a QQ launch.
        return new Intent().putExtra("platformId", "qq_m").putExtra("openid", openId)
                .putExtra("atoken", accessToken).putExtra("ptoken", accessToken);
    }

    /**
     * Expiry times are in seconds since the epoch, as the expiry test computes them from
     * currentTimeMillis() / 1000.
     */
    private static QqLoginRet qqRecord(String openId, long accessExpire, long payExpire) {
        QqLoginRet record = new QqLoginRet();
        record.open_id = openId;
        record.accessToken = LocalBackend.issueToken(openId);
        record.accessTokenExpire = accessExpire;
        record.payToken = LocalBackend.issueToken(openId);
        record.payTokenExpire = payExpire;
        return record;
    }

    @Test
    public void aLoginReachesItsModuleAndTheResultTheGameAndTheObservers() {
        start();
        UserLoginRet observed = loginAsGuest();
        UserLoginRet told = nextLogin(0);
        assertEquals(0, told.flag);
        assertEquals(ePlatform.Guest.val(), told.platform);
        assertEquals(observed.open_id, told.open_id);

        UserLoginRet record = new UserLoginRet();
        assertEquals(0, YSDKInnerApi.getLoginRecord(record));
        assertEquals(told.open_id, record.open_id);
        assertEquals(ePlatform.Guest.val(), YSDKInnerApi.getLoginRecord().platform);
    }

    @Test
    public void qqLoginThroughTheQqAppIsVerifiedSavedAndCheckedForAntiAddiction() {
        PluginShellExample.GameActivity game = start().get();
        YSDKInnerApi.login(ePlatform.QQ);
        // With QQ not yet installed the same request ends with flag 1002.
        assertEquals(1002, nextLogin(0).flag);

        installQq();
        UserLoginRet ret = loginQq(game);
        assertEquals(0, ret.flag);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertFalse(ret.getAccessToken().isEmpty());
        assertFalse(ret.getPayToken().isEmpty());
        assertEquals(ret.open_id, QQUserTable.queryLatestLoginInfo().open_id);
        assertEquals(ret.open_id, YSDKInnerApi.getLoginRecord().open_id);
        // The verify answer carried the anti-addiction judgement, which started the play timer.
        assertTrue(YSDKInnerApi.setAntiAddictGameEnd());
    }

    @Test
    public void theStoredQqRecordLogsInAgainAfterARestart() {
        ActivityController<PluginShellExample.GameActivity> game = start();
        installQq();
        String openId = loginQq(game.get()).open_id;

        restartGame(game);
        // Listeners are attached again after the restart; logins already holds the first QQ login,
        // so the next answer is index 1.
        listenAsGame();
        // init(true)'s auto login has the server check the stored record again, without telling the game.
        assertTrue(await(() -> backend.statEvents().stream().anyMatch(e -> e.optString("event_code")
                .equals("YSDK_User_Login_Success") && e.optString("event_value").contains("loginType%3D3"))));
        // The stored record is back, though the game's list still holds only the first login until
        // switchUser below.
        assertEquals(openId, YSDKInnerApi.getLoginRecord().open_id);
        assertEquals(ePlatform.QQ.val(), YSDKInnerApi.getLoginRecord().platform);
        assertTrue(YSDKInnerApi.switchUser(false));
        UserLoginRet ret = nextLogin(1);
        assertEquals(0, ret.flag);
        assertEquals(1, ret.getLoginType());
        assertEquals(openId, ret.open_id);
        // Once the game has been told, the auto-login form of the record answers 7001.
        assertEquals(7001, YSDKInnerApi.getLoginRecordWithAutoLogin(new UserLoginRet()));

        YSDKInnerApi.logout();
        YSDKInnerApi.autoLogin();
        // After logout autoLogin finds nothing and answers 3100, the same flag the logged-out
        // record carries.
        assertEquals(3100, nextLogin(2).flag);
    }

    @Test
    public void aQqWakeUpTellsTheGameWhetherTheAccountChangedAndTheLaunchRecordLogsIn() {
        ActivityController<PluginShellExample.GameActivity> game = start();
        installQq();
        String openId = loginQq(game.get()).open_id;

        // A wake-up with the logged-in open id and a fresh token gives 3302 (account unchanged),
        // and the next resume logs that player in again.
        game.newIntent(qqLaunch(openId, LocalBackend.issueToken(openId)));
        assertTrue(await(() -> wakeups.size() == 1));
        assertEquals(3302, wakeups.get(0).flag);
        game.pause().resume();
        UserLoginRet again = nextLogin(1);
        assertEquals(0, again.flag);
        assertEquals(openId, again.open_id);

        // A different open id gives 3303, and switchUser(true) moves the login to the launch's
        // account.
        game.newIntent(qqLaunch("OTHER-PLAYER", LocalBackend.issueToken("OTHER-PLAYER")));
        assertTrue(await(() -> wakeups.size() == 2));
        assertEquals(3303, wakeups.get(1).flag);
        assertTrue(YSDKInnerApi.switchUser(true));
        assertEquals("OTHER-PLAYER", nextLogin(2).open_id);
        assertEquals("OTHER-PLAYER", YSDKInnerApi.getLoginRecord().open_id);
    }

    @Test
    public void wakeUpTypesAndARefusedLaunchToken() {
        ActivityController<PluginShellExample.GameActivity> game = start();
        installQq();
        // Not logged in: 3301, and the resume logs nobody in.
        YSDKInnerApi.handleIntent(qqLaunch("SOMEONE", LocalBackend.issueToken("SOMEONE")));
        assertTrue(await(() -> wakeups.size() == 1));
        assertEquals(3301, wakeups.get(0).flag);
        game.pause().resume();
        idleMain();
        assertTrue(logins.isEmpty());

        loginQq(game.get());
        // A launch without an account keeps the local login.
        YSDKInnerApi.handleIntent(new Intent().putExtra("platformId", "qq_m"));
        assertTrue(await(() -> wakeups.size() == 2));
        assertEquals(3302, wakeups.get(1).flag);

        // not-issued is a token LocalBackend never issued, so switching to that account fails with
        // flag 1002 and error code 1101.
        YSDKInnerApi.handleIntent(qqLaunch("SOMEONE", "not-issued"));
        assertTrue(YSDKInnerApi.switchUser(true));
        UserLoginRet refused = nextLogin(1);
        assertEquals(1002, refused.flag);
        assertEquals(1101, refused.errorCode);
    }

    @Test
    public void aQqRecordExpiresADayBeforeItsAccessTokenAndHalfADayBeforeItsPayToken() {
        long now = System.currentTimeMillis() / 1000;
        // 86400 s is a day: an access token ending 60 s short of it makes the record expired, flag
        // 101001, though the pay token has 30 days left.
        QQUserTable.saveLoginInfo(qqRecord("P1", now + 86400 - 60, now + 30 * 86400));
        start();
        assertEquals(101001, QqLoginManager.getInstance().getLoginRet().flag);
        YSDKInnerApi.logout();
        // 43200 s is half a day: a pay token ending 60 s short of it gives flag 101002 even with
        // 90 days of access token.
        QQUserTable.saveLoginInfo(qqRecord("P1", now + 90 * 86400, now + 43200 - 60));
        assertEquals(101002, QqLoginManager.getInstance().getLoginRet().flag);
        YSDKInnerApi.logout();
        // With both tokens 60 s past their margins the record is valid, flag 0.
        QQUserTable.saveLoginInfo(qqRecord("P1", now + 86400 + 60, now + 43200 + 60));
        assertEquals(0, QqLoginManager.getInstance().getLoginRet().flag);
    }

    @Test
    public void queryUserInfoAnswersTheQqProfileFromTheBackendAndKeepsIt() {
        PluginShellExample.GameActivity game = start().get();
        List<UserRelationRet> answers = new CopyOnWriteArrayList<>();
        YSDKInnerApi.queryUserInfo(ePlatform.QQ, answers::add);
        assertTrue(await(() -> answers.size() == 1));
        // Before a QQ login the answer is 3100, and it goes to the callback passed in.
        assertEquals(3100, answers.get(0).flag);

        installQq();
        String openId = loginQq(game).open_id;
        YSDKInnerApi.queryUserInfo(ePlatform.QQ);
        assertTrue(await(() -> relations.size() == 1));
        UserRelationRet relation = relations.get(0);
        assertEquals(0, relation.flag);
        // The nickname is player- plus the last four characters of the open id; e.g. an open id
        // ending in 1a2b gives player-1a2b, which must also be in QQUserTable.
        String nick = "player-" + openId.substring(openId.length() - 4);
        assertEquals(nick, relation.persons.get(0).nickName);
        assertEquals(nick, QQUserTable.queryPersonInfo(openId).nickName);
    }

    /** The game asks for the player's profile, then shows the SDK's avatar of the player in a new view. */
    private Bitmap avatarShown(Activity game) {
        int before = relations.size();
        YSDKInnerApi.queryUserInfo(ePlatform.QQ);
        assertTrue(await(() -> relations.size() > before && !UserAvatarCache.getInstance().getOwnerName().isEmpty()));
        ImageView view = new ImageView(game);
        game.setContentView(view);
        // The icon reaches the view later, so the drawable is awaited rather than read at once.
        UserAvatarCache.getInstance().loadIconInto(view);
        assertTrue(await(() -> view.getDrawable() != null));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void theAvatarShownIsTheLoggedInPlayersOwnAfterASwitch() {
        ActivityController<PluginShellExample.GameActivity> game = start();
        installQq();
        loginQq(game.get());
        Bitmap first = avatarShown(game.get());

        game.newIntent(qqLaunch("OTHER-PLAYER", LocalBackend.issueToken("OTHER-PLAYER")));
        assertTrue(await(() -> wakeups.size() == 1));
        assertTrue(YSDKInnerApi.switchUser(true));
        assertEquals("OTHER-PLAYER", nextLogin(1).open_id);
        // assertNotSame compares identity: after the switch the cache must hand out a different
        // Bitmap from the first player's.
        assertNotSame(first, avatarShown(game.get()));
    }

    @Test
    public void logoutEndsTheQqAndGuestSessionsAndTellsTheObservers() {
        PluginShellExample.GameActivity game = start().get();
        installQq();
        loginAsGuest();
        loginQq(game);
        assertTrue(QqLoginManager.getInstance().getQQApi().isSessionValid());
        List<UserLoginRet> observed = new CopyOnWriteArrayList<>();
        // This observer is added after both logins, so it hears only what the logout sends.
        LoginManager.addLoginListener(observed::add);

        YSDKInnerApi.logout();
        // Observers hear the logout (login type 3); the game's listener does not.
        assertTrue(observed.stream().anyMatch(r -> r.getLoginType() == 3 && r.flag == 3100));
        assertFalse(QqLoginManager.getInstance().getQQApi().isSessionValid());
        assertEquals(3100, YSDKInnerApi.getLoginRecord().flag);
        assertEquals("", YSDKInnerApi.getLoginRecord().getAccessToken());
        // The guest row remains but its pf is blanked.
        assertEquals("", GuestUserDao.queryLatestUser().pf);
        // The game's listener heard the guest and QQ logins but not the logout, so this switch's
        // 3100 is entry 2.
        YSDKInnerApi.switchUser(false);
        assertEquals(3100, nextLogin(2).flag);
    }

    @Test
    public void aGuestGetsAnIdOnceLogsInAgainFromItsRecordAndLogoutClearsIt() {
        ActivityController<PluginShellExample.GameActivity> game = start();
        UserLoginRet first = loginAsGuest();
        assertEquals(0, first.flag);
        // For a guest the pay token field carries the guest id, which must come back unchanged
        // after a restart.
        String guestId = first.getPayToken();
        assertFalse(guestId.isEmpty());

        restartGame(game);
        UserLoginRet second = loginAsGuest();
        assertEquals(0, second.flag);
        assertEquals(first.open_id, second.open_id);
        assertEquals(guestId, second.getPayToken());
        assertFalse(YSDKInnerApi.getPf().isEmpty());

        YSDKInnerApi.logout();
        assertEquals("", YSDKInnerApi.getPf());
        assertEquals("", YSDKInnerApi.getPfKey());
    }

    @Test
    public void theGuestTableKeepsTheLatestGuestAndLogoutBlanksItsSession() {
        startGame();
        GuestUserLoginRet guest = new GuestUserLoginRet();
        guest.open_id = "G1";
        guest.pf = "pf-1";
        guest.pf_key = "key-1";
        guest.setRegChannel("10001");
        assertTrue(GuestUserDao.saveUser(guest));
        guest.pf = "pf-2";
        assertTrue(GuestUserDao.saveUser(guest));
        GuestUserLoginRet read = GuestUserDao.queryLatestUser();
        // Saving the same open id twice keeps one row with the latest pf; the clear below reports
        // exactly 1 row.
        assertEquals("G1 pf-2 key-1 10001", read.open_id + " " + read.pf + " " + read.pf_key + " " + read.getRegChannel());

        assertEquals(1, GuestUserDao.clearUserLoginRet());
        read = GuestUserDao.queryLatestUser();
        // After the clear pf and pf_key are empty, hence the three spaces, and the registration
        // channel reads 00000000.
        assertEquals("G1   00000000", read.open_id + " " + read.pf + " " + read.pf_key + " " + read.getRegChannel());
    }

    @Test
    public void inTheSandboxLoginsGoThroughTheAppStorePipe() throws Exception {
        start();
        PipeService store = new PipeService();
        // Binding the PipeService component to the store object records in it each event the SDK
        // sends through the pipe.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.tencent.android.qqdownloader", "PipeService"), store);
        Map<String, String> mark = new HashMap<>();
        mark.put("packageName", "com.example.game");
        try {
            // AppConfig keeps the sandbox state in static fields, so the finally block resets them
            // for the tests that follow.
            YSDKInnerApi.pipeEventDispatchEvent(1, mark);
            YSDKInnerApi.login(ePlatform.QQ);
            YSDKInnerApi.login(ePlatform.WX);
            YSDKInnerApi.pipeEventDispatchEvent(402, null);
            assertTrue(await(() -> store.events().size() == 3 && logins.size() == 3));
        } finally {
            setStatic(AppConfig.class, "sandbox", false);
            setStatic(AppConfig.class, "packageName", "");
        }
        // The middle store event carries the package name that came with event 1.
        assertEquals("[401, 303, 401]", store.events().stream().map(Map.Entry::getKey).collect(Collectors.toList()).toString());
        assertEquals("com.example.game", store.events().get(1).getValue().get("packageName"));
        assertEquals("[5001, 5002, 5001]", logins.stream().map(r -> r.flag).collect(Collectors.toList()).toString());
    }

    @Test
    public void inJiWanModeAGuestLoginIsRefusedWithTheQqLoginToast() {
        enterJiWanMode();
        start();
        YSDKInnerApi.login(ePlatform.Guest);
        UserLoginRet ret = nextLogin(0);
        assertEquals(1, ret.ret);
        assertEquals(9001, ret.flag);
        // The refusal is both a login answer, ret 1 and flag 9001, and a toast.
        assertEquals("请使用QQ登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQqManifestCheckLogsEachMissingDeclaration() {
        startGame();
        // Only ERROR entries under YSDK_CHECK are joined, and the joined text is the failure
        // message, so a miss shows what was logged.
        String errors = ShadowLog.getLogsForTag("YSDK_CHECK").stream().filter(l -> l.type == Log.ERROR)
                .map(l -> l.msg).collect(Collectors.joining("\n"));
        assertTrue(errors, errors.contains("activity: com.tencent.tauth.AuthActivityhas not been declared"));
        assertTrue(errors, errors.contains("activity: com.tencent.connect.common.AssistActivityhas not been declared"));
    }
}
