/*
 * Checks the message box end to end under Robolectric: after a login the SDK fetches the served
 * messages, and the tests read what appears as windows, toasts and dialogs. Windows come from the
 * shadow window manager filtered by class, so PopupView and TipsView are counted apart. The main
 * looper is idled by hand, plainly or for set times, so delayed showing and hiding run. Messages
 * are also built as MsgItem objects or JSON and handed to the message box API, and statistics are
 * read from the backend's stat events, whose values hold url-encoded key=value pairs.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.config.ConfigReader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.icon.BubbleManager;
import app.msgbox.ObjectStorageHelper;
import app.msgbox.PopupView;
import app.msgbox.TipsView;
import broadcast.LocalBroadcaster;
import res.ResourceUtil;

/** The message box as the game meets it after init() and a login: the local backend serves msgbox.json. */
public class MsgBoxTest extends SdkTestBase {
    /**
     * Link prefix for message buttons; tests append a page id and compare the result with the page
     * the SDK opened.
     */
    private static final String TAB = "http://127.0.0.1:18080/icon/tab?id=";
    /**
     * shown() reads the windows of this controller's activity, so it is reassigned after each
     * restart.
     */
    private ActivityController<PluginShellExample.GameActivity> game;

    private void startLoggedIn() {
        game = startGame();
        loginAsGuest();
    }

    /** The message windows of a kind that are on the screen, in the order they came. */
    private <T extends View> List<T> shown(Class<T> kind) {
        // getViews lists the windows still added, so a message the SDK closes drops out of the
        // result.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.get().getWindowManager())).getViews().stream().filter(kind::isInstance).map(kind::cast)
                .collect(Collectors.toList());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the code's delay after a login pass, then waits until the fetched messages show. */
    private static void fetched(BooleanSupplier shown) {
        // 3000 ms of looper time covers the delay after a login; await then covers the fetch
        // itself.
        idleFor(3000);
        assertTrue(await(shown));
    }

    private static MsgItem message(int type, String text, String url) {
        MsgItem item = new MsgItem();
        // The id is m plus the type; e.g. a type 2 message is m2, the id the statistics checks
        // look for.
        item.setMessageId("m" + type);
        item.setBussinessId("game");
        item.setMessageType(type);
        item.setText(text);
        item.setPushButtonUrl(url);
        return item;
    }

    private static void show(MsgItem item) {
        YSDKInnerApi.getMsgBoxApiInstance().showMsgBoxObj(item);
        // Showing runs on the main looper, so it is idled before callers look for windows or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(View root, String id) {
        return root.findViewById(ResourceUtil.getViewIdByName(id));
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Whether the backend got a stat event code whose values hold key=value. */
    private static boolean reported(String code, String key, String value) {
        // Values are url-encoded, so key=value appears as key%3Dvalue; e.g. reported(code,
        // "msg_id", "m2") looks for msg_id%3Dm2.
        return backend.statEvents().stream().anyMatch(e -> code.equals(e.optString("event_code"))
                && e.optString("event_value").contains(key + "%3D" + value));
    }

    @Test
    public void afterALoginTheServedMessagesShowByTypeAndUsedUpOnesNotAgainAfterARestart() throws Exception {
        startLoggedIn();
        fetched(() -> shown(TipsView.class).size() == 1 && shown(PopupView.class).size() == 1);
        PopupView popup = shown(PopupView.class).get(0);
        assertEquals("欢迎回来", text(popup, "com_tencent_ysdk_icon_forcepop_title"));
        assertEquals("领取", text(popup, "com_tencent_ysdk_icon_forcepop_button"));
        assertEquals("今晚 2:00 至 4:00 停服维护", text(shown(TipsView.class).get(0), "ysdk_msg_box_tips_content"));
        assertEquals("每日登录奖励已发放", ShadowToast.getTextOfLatestToast());
        assertEquals(TAB + "news&pushId=news&businessId=event", openedPage());
        // neither the expired, the future, the QQ players' nor the after-pay messages
        assertEquals(1, ShadowToast.shownToastCount());

        // Kept to show below that no page opens again after the restart.
        Dialog page = ShadowDialog.getLatestDialog();
        // restartGame returns the new controller, and game must point at it for shown() to read
        // the new activity's windows.
        game = restartGame(game);
        loginAsGuest();
        // only the tip may show twice
        fetched(() -> shown(TipsView.class).size() == 2);
        // The popup and the toast stay at 1: those messages are used up and do not show again.
        assertEquals(1, shown(PopupView.class).size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(page, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedMessagesPastTheirEndAreDroppedAndUsedUpOnesAreNotAskedForAgain() throws Exception {
        game = startGame();
        // Stored messages are kept under YSDK MSGBOX followed by the guest's open id.
        String key = "YSDK MSGBOX" + loginAsGuest().open_id;
        long now = System.currentTimeMillis() / 1000;
        HashMap<String, MsgItem> stored = new HashMap<>();
        String[] ids = {"daily", "welcome", "notice"};
        // daily ended a second ago and the other two end in a minute; welcome has no shows left
        // and notice has five.
        long[] ends = {now - 1, now + 60, now + 60};
        int[] left = {0, 0, 5};
        for (int i = 0; i < ids.length; i++) {
            MsgItem item = message(3, ids[i], "");
            item.setMessageId(ids[i]);
            item.setEndTime(ends[i]);
            item.setShowFrequency(left[i]);
            stored.put(ids[i], item);
        }
        ObjectStorageHelper.putObject(key, stored);

        fetched(() -> "每日登录奖励已发放".equals(ShadowToast.getTextOfLatestToast()) && shown(TipsView.class).size() == 1);
        assertTrue(shown(PopupView.class).isEmpty());
        @SuppressWarnings("unchecked")
        Map<String, MsgItem> after = (Map<String, MsgItem>) ObjectStorageHelper.getObject(key);
        // notice went from 5 to 4 shows left after one showing; the expired daily and the used-up
        // welcome stay at 0, and no popup came.
        assertEquals(4, after.get("notice").getShowFrequency());
        assertEquals(0, after.get("daily").getShowFrequency());
        assertEquals(0, after.get("welcome").getShowFrequency());
    }

    @Test
    public void aPaymentResultFetchesTheAfterPayOrTheAfterPayFailedMessages() throws Exception {
        game = startGame();
        loginAsQq(game.get());
        APMidasResponse paid = new APMidasResponse();
        paid.resultCode = 0;
        // answerNextPay covers only the next pay, so the second recharge gets the default answer,
        // which leads to the after-pay-failed tip.
        APMidasPayAPI.answerNextPay(paid);
        YSDKInnerApi.recharge("1", "60", true, null, "cp", ret -> { });
        // A paid result fetches the after-pay messages, whose toast is awaited by its text.
        assertTrue(await(() -> "充值成功，感谢支持".equals(ShadowToast.getTextOfLatestToast())));

        YSDKInnerApi.recharge("1", "60", true, null, "cp", ret -> { });
        assertTrue(await(() -> shown(TipsView.class).size() == 1));
        assertEquals("支付未完成，可稍后再试", text(shown(TipsView.class).get(0), "ysdk_msg_box_tips_content"));
        assertEquals(1, ShadowToast.shownToastCount());

        // a broadcast without a pay scene counts as paid
        LocalBroadcaster.getInstance(game.get()).send(new Intent("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
        // The paid broadcast brings the after-pay toast again and adds no tip.
        assertTrue(await(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(1, shown(TipsView.class).size());
    }

    @Test
    public void theGameShowsAMessageAsAnObjectOrAsJsonAndAnUnknownTypeOrBadJsonShowsNothing() throws Exception {
        startLoggedIn();
        IMsgBoxApi api = YSDKInnerApi.getMsgBoxApiInstance();
        // This version string is the msg_version the stat events carry.
        assertEquals("YSDK_MSGBOX_1", api.getMsgBoxVersion());
        show(message(3, "from the game", ""));
        assertEquals("from the game", ShadowToast.getTextOfLatestToast());

        // Two messages given in one turn are both shown.
        api.showMsgBoxObj("{\"message_type\":3,\"text\":\"toast as json\"}");
        api.showMsgBoxObj("{\"message_type\":1,\"title\":\"as json\",\"text\":\"body\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("toast as json", ShadowToast.getTextOfLatestToast());
        assertEquals("as json", text(shown(PopupView.class).get(0), "com_tencent_ysdk_icon_forcepop_title"));

        // Type 5 is unknown and the second string stops mid-object; neither adds a toast or a
        // window, and the bad JSON is logged under YSDK.
        api.showMsgBoxObj("{\"message_type\":5,\"text\":\"unknown\"}");
        api.showMsgBoxObj("{\"message_type\":3,");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        // The one window left is the JSON popup from above.
        assertEquals(1, shown(PopupView.class).size() + shown(TipsView.class).size());
        assertTrue(ShadowLog.getLogsForTag("YSDK").stream()
                .anyMatch(l -> l.msg.equals("MsgBox Data Source get Bad Json String")));
    }

    @Test
    public void withTheMessageBoxSwitchedOffInTheConfigMessagesShowNothingAndLogoutStillWorks() throws Exception {
        // ConfigReader holds its Properties in a static field, so the switch is set there before
        // start and removed in finally so that later tests see the default.
        Properties config = ReflectionHelpers.getStaticField(ConfigReader.class, "config");
        config.setProperty("YSDK_MSG_BOX_SWITCH", "false");
        try {
            startLoggedIn();
            show(message(3, "off", ""));
            YSDKInnerApi.getMsgBoxApiInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"off\"}");
            // Logout runs with the switch off, and after idling neither message has made a toast.
            YSDKInnerApi.logout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            config.remove("YSDK_MSG_BOX_SWITCH");
        }
    }

    @Test
    public void thePopUpClosesByItsCloseButtonActionButtonOutsideTapAndBackKey() throws Exception {
        startLoggedIn();
        show(message(1, "pop", TAB + "gift"));
        PopupView popup = shown(PopupView.class).get(0);
        // A click on the popup's inner layout must not close it; only the close button does, as
        // the empty list right after shows.
        view(popup, "com_tencent_ysdk_icon_forcepop_layout").performClick();
        view(popup, "com_tencent_ysdk_icon_forcepop_xx").performClick();
        assertTrue(shown(PopupView.class).isEmpty());

        show(message(1, "pop", TAB + "gift"));
        view(shown(PopupView.class).get(0), "com_tencent_ysdk_icon_forcepop_button").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(PopupView.class).isEmpty());
        assertEquals(TAB + "gift", openedPage());

        show(message(1, "pop", TAB + "gift"));
        // A click on the PopupView root, outside its inner layout, also closes it.
        shown(PopupView.class).get(0).performClick();
        assertTrue(shown(PopupView.class).isEmpty());

        show(message(1, "pop", TAB + "gift"));
        shown(PopupView.class).get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(PopupView.class).isEmpty());
        // Each of the four ways of closing above must produce a POP_CLICK event, with click_type
        // values 1 to 4.
        for (int clickType = 1; clickType <= 4; clickType++) {
            String type = String.valueOf(clickType);
            assertTrue(await(() -> reported("YSDK_MsgBox_POP_CLICK", "click_type", type)));
        }
    }

    @Test
    public void theTipBannerClosesByConfirmCloseButtonItsDelayAndLogout() throws Exception {
        startLoggedIn();
        show(message(2, "tip", TAB + "gift"));
        TipsView tip = shown(TipsView.class).get(0);
        // A tip with a link hides its content view; the plain tip below shows it.
        assertEquals(View.GONE, view(tip, "ysdk_msg_box_tips_content").getVisibility());
        view(tip, "ysdk_msg_box_tips_check_button").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(TipsView.class).isEmpty());
        assertEquals(TAB + "gift", openedPage());

        show(message(2, "tip", TAB + "gift"));
        view(shown(TipsView.class).get(0), "ysdk_msg_box_tips_close_button").performClick();
        assertTrue(shown(TipsView.class).isEmpty());

        MsgItem plain = message(2, "plain tip", "");
        // With a 2 s delay the tip is still up after 1000 ms of looper time and gone after 2000
        // ms.
        plain.setShowDelaySec(2);
        show(plain);
        assertEquals(View.VISIBLE, view(shown(TipsView.class).get(0), "ysdk_msg_box_tips_content").getVisibility());
        idleFor(1000);
        assertEquals(1, shown(TipsView.class).size());
        idleFor(1000);
        assertTrue(shown(TipsView.class).isEmpty());

        show(message(2, "tip", TAB + "gift"));
        // Logout also removes a tip that is still on the screen.
        YSDKInnerApi.logout();
        assertTrue(shown(TipsView.class).isEmpty());
        // The jump and both exit click types are awaited together, since stat events reach the
        // backend asynchronously.
        assertTrue(await(() -> reported("YSDK_MsgBar_ClickToJump", "msg_id", "m2")
                && reported("YSDK_MsgBar_ClickToExit", "click_type", "1")
                && reported("YSDK_MsgBar_ClickToExit", "click_type", "2")));
    }

    @Test
    public void aMessageClosedWithAnActionLeavesABubbleOnTheFloatBallThatItsTipThenTakes() throws Exception {
        startLoggedIn();
        MsgItem gift = message(1, "a gift", TAB + "gift");
        // MsgAction(1) is what makes closing with the X leave a bubble for the link; index 0 means
        // it is the first bubble.
        gift.setMsgAction(new MsgItem.MsgAction(1));
        show(gift);
        view(shown(PopupView.class).get(0), "com_tencent_ysdk_icon_forcepop_xx").performClick();
        assertEquals(0, BubbleManager.getInstance().indexOf(TAB + "gift"));

        // confirming a tip whose link a bubble holds takes the bubble instead of opening the page
        Dialog before = ShadowDialog.getLatestDialog();
        show(message(2, "tip", TAB + "gift"));
        view(shown(TipsView.class).get(0), "ysdk_msg_box_tips_check_button").performClick();
        assertEquals(-1, BubbleManager.getInstance().indexOf(TAB + "gift"));
        // The latest dialog is unchanged, so no page opened, and the link's bubble is gone (index
        // -1).
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMessageStatisticsReachTheBackend() throws Exception {
        startLoggedIn();
        show(message(2, "tip", TAB + "gift"));
        view(shown(TipsView.class).get(0), "ysdk_msg_box_tips_close_button").performClick();
        String[] codes = {"YSDK_MsgBox_SHOW_TIPS", "YSDK_MsgBar_PageIn", "YSDK_MsgBar_PageOut", "YSDK_MsgBar_ClickToExit"};
        for (String code : codes) {
            // Each code must carry both the message box version and the id m2 that message(2, ...)
            // gives.
            assertTrue(code, await(() -> reported(code, "msg_version", "YSDK_MSGBOX_1") && reported(code, "msg_id", "m2")));
        }
        assertTrue(reported("YSDK_MsgBar_PageIn", "business_id", "game"));
    }
}
