/*
 * Runs anti-addiction checks against the local backend through ZenvaRioTimer and YSDKInnerApi, and
 * checks what reaches the login module, the game and the backend. The shared callback turns each
 * branch into a string in outcome, so a test can compare the whole sequence at once. The judge
 * helper asks the backend's HTTP endpoint directly for the reply a login would bring back, using a
 * token the backend issued. The tests cover the limit dialog on the game activity, the listener
 * hearing instructions at game start and at login, certification queries with and without a login,
 * start and end calls gated by visitor state, and execute reports reaching the backend.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.shell.framework.floatingwindow.AntiAddictDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.LocalBackend;
import callback.AntiAddictionCallback;
import res.ResourceUtil;
import zenvario.ZenvaRioTimer;

/** Anti-addiction through YSDKInnerApi and the timer the login modules drive. */
public class AntiAddictTest extends SdkTestBase {
    /** What the login module is told by the check. */
    private final List<String> outcome = new ArrayList<>();
    /**
     * Limit entries carry the instruction title, so one list comparison checks both which branch
     * ran and which instruction it got.
     */
    private final AntiAddictionCallback callback = new AntiAddictionCallback() {
        public void onVisitorLogin() {
            outcome.add("visitor");
        }

        public void onNotRealNameRegistered() {
            outcome.add("not registered");
        }

        public void onNeedRealName() {
            outcome.add("need real name");
        }

        public void onAntiAddictLimit(AntiAddictRet ret) {
            outcome.add("limit: " + ret.title);
        }

        public void onError(int code) {
            outcome.add("error " + code);
        }
    };

    /** The backend's judge reply for openId after duration more seconds of play, asked with a token it issued. */
    private static JSONObject judge(String openId, long duration) throws Exception {
        // The query is joined by plain concatenation, so openId must need no URL escaping;
        // duration is in seconds, so the 5400 used below is 90 minutes.
        String url = "http://127.0.0.1:18080/anti/judge_timing?openid=" + openId + "&duration=" + duration
                + "&atk=" + LocalBackend.issueToken(openId);
        // Try-with-resources closes the stream; the whole body is read as UTF-8, and a reply that
        // is not JSON fails the test with a JSONException.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A missing view id gives a NullPointerException here, which fails the calling test rather
     * than returning empty text.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtil.getViewIdByName(id))).getText().toString();
    }

    @Test
    public void theServersInstructionsAreShownInADialogOnTheGameActivity() throws Exception {
        PluginShellExample.GameActivity game = startGame().get();
        // The judge reply a QQ/WX login brings back for a minor past the day's limit (anti.json).
        JSONObject judge = judge("minor-001", 5400);
        // The dialog content must equal this first instruction's content, so it is kept before the
        // check runs.
        JSONObject instruction = judge.getJSONArray("instructions").getJSONObject(0);

        // The judge reply goes in the first argument and the second is null; the call returns true
        // and reports the limit to the callback before the dialog appears.
        assertTrue(ZenvaRioTimer.getInstance().checkZenvaRio(judge, null, callback, false));
        assertEquals(List.of("limit: Play time limit"), outcome);
        // The dialog shows asynchronously, so the test polls for it before reading its views.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(game, dialog.getOwnerActivity());
        assertEquals("Play time limit", text(dialog, "com_tencent_ysdk_zenvario_dialog_title"));
        assertEquals(instruction.getString("content"), text(dialog, "com_tencent_ysdk_zenvario_dialog_content"));
    }

    @Test
    public void theGameHearsEachInstructionDuringPlayAndAtLogin() throws Exception {
        startGame();
        List<AntiAddictRet> heard = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList lets the listener add while await polls the size from the test
        // thread.
        YSDKInnerApi.setAntiAddictListener(heard::add);
        String openId = loginAsGuest().open_id;
        // The backend's records make this guest a minor past the day's limit.
        ReflectionHelpers.<JSONObject>getField(backend, "anti").getJSONObject("players")
                .put(openId, new JSONObject().put("isRealName", 1).put("adultType", 0));
        // Asking the backend directly tells no game listener, as the empty list then shows.
        judge(openId, 5400);
        assertTrue(heard.isEmpty());

        assertTrue(YSDKInnerApi.setAntiAddictGameStart());
        // Starting play runs a check that yields exactly one instruction for this player.
        assertTrue(await(() -> heard.size() == 1));
        assertEquals("Play time limit", heard.get(0).title);

        // Logging in again as the same guest brings the instruction a second time, and it has
        // already arrived when the login call returns, since no await is used.
        assertEquals(openId, loginAsGuest().open_id);
        assertEquals(2, heard.size());
        assertEquals("Play time limit", heard.get(1).title);
    }

    @Test
    public void certificationWithoutALoginAnswersAFailedQuery() {
        startGame();
        List<CertificationRect> answers = new ArrayList<>();
        YSDKInnerApi.queryCertification(answers::add);
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(-1, answers.get(0).errorCode);
    }

    @Test
    public void gameStartAndEndCountOnlyForALoginTheCheckLetIn() throws Exception {
        startGame();
        // Before any check has let a login in, both calls return false.
        assertFalse(YSDKInnerApi.setAntiAddictGameStart());
        assertFalse(YSDKInnerApi.setAntiAddictGameEnd());

        ZenvaRioTimer timer = ZenvaRioTimer.getInstance();
        // A ret 0 reply with no judge data puts the SDK in visitor state; after that an end
        // succeeds once, a second end fails, and a start works again.
        assertTrue(timer.checkZenvaRio(null, new JSONObject().put("ret", 0), callback, false));
        assertTrue(YSDKInnerApi.isVisitorState());
        assertTrue(YSDKInnerApi.setAntiAddictGameEnd());
        assertFalse(YSDKInnerApi.setAntiAddictGameEnd());
        assertTrue(YSDKInnerApi.setAntiAddictGameStart());

        // Logout clears visitor state, so start is refused once more.
        YSDKInnerApi.logout();
        assertFalse(YSDKInnerApi.isVisitorState());
        assertFalse(YSDKInnerApi.setAntiAddictGameStart());

        // A refused visitor check tells the login module why; other codes send it back to retry.
        for (int errcode : new int[]{3101, 3103, 1101}) {
            // Three replies give the four entries asserted below, so at least one code reaches two
            // callbacks; the order follows the loop.
            timer.checkZenvaRio(null, new JSONObject().put("ret", 1).put("errcode", errcode), callback, false);
        }
        assertEquals(List.of("visitor", "not registered", "need real name", "error 1101"), outcome);
        assertFalse(YSDKInnerApi.isVisitorState());
    }

    @Test
    public void certificationAndExecuteReportsGoToTheBackendForTheLoggedInPlayer() throws Exception {
        startGame();
        String openId = loginAsGuest().open_id;
        List<CertificationRect> answers = new ArrayList<>();
        YSDKInnerApi.queryCertification(answers::add);
        assertTrue(await(() -> !answers.isEmpty()));
        // For a logged-in guest the backend answers a real-named adult (both fields 1).
        assertEquals(0, answers.get(0).errorCode);
        assertEquals(1, answers.get(0).isRealName);
        assertEquals(1, answers.get(0).adultType);

        AntiAddictRet executed = new AntiAddictRet();
        executed.title = "Play time limit";
        // The report reaches the backend form-encoded, so the asserts look for '=' as %3D and
        // spaces as '+'.
        YSDKInnerApi.reportAntiAddictExecute(executed, 1234L);
        assertTrue(await(() -> backend.statEvents().stream().anyMatch(e ->
                e.optString("event_code").equals("YSDK_AntiAddict_Execute") && e.optString("open_id").equals(openId)
                        && e.optString("event_value").contains("checkTime%3D1234")
                        && e.optString("event_value").contains("title%3DPlay%2Btime%2Blimit"))));
    }
}
