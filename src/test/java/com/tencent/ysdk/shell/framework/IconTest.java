/*
 * Drives the float ball end to end under Robolectric: each test starts the game activity, logs a
 * player in, and then finds the ball by scanning the windows the activity's WindowManager holds
 * for the view with the ball's image id. Input is simulated by dispatching raw MotionEvents to the
 * ball's root view. Time moves only when idle() advances the main looper in 20 ms steps, so every
 * position or alpha assert is read at a fixed clock point. The game and player fields are shared
 * by the helpers: ball() needs game to be set, and IconPrefs lookups are keyed by player. The
 * expected coordinates follow the geometry the asserts encode: a 320 x 470 area and a ball 48 px
 * wide.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.msgbox.MsgItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;

import app.bubble.ShowBubbleCommand;
import app.floatball.icon.CloseIconDialog;
import app.icon.BubbleManager;
import app.icon.RedPointMgr;
import ball.CloseListener;
import ball.IconPrefs;
import bratafen.DisplayCutoutNotch;
import icon.IconManager;
import iconconfig.IconConfig;
import res.ResourceUtil;

/** The floating icon (float ball) as the game reaches it after init() and a login. */
public class IconTest extends SdkTestBase {
    /**
     * Prefix of the tab pages the local backend serves; openedPage() is compared with it after a
     * tab name such as torvaTec or gift is appended.
     */
    private static final String TABS = "http://127.0.0.1:18080/icon/tab?id=";
    /**
     * Controller of the current game activity. ball() reads its WindowManager, so it must be set
     * before ball() is called, and restartGame replaces it.
     */
    private ActivityController<PluginShellExample.GameActivity> game;
    /** The guest's open id. */
    private String player;

    /** Starts the game, logs a guest in and waits for the ball. */
    private View startWithBall() {
        game = startGame();
        return loginWithBall();
    }

    /**
     * Logs a guest in on the game already held in game, as after restartGame, and waits until the
     * ball window exists. The 400 ms of looper time let the work the ball posts on appearing run
     * before callers read its layout.
     */
    private View loginWithBall() {
        // Kept because IconPrefs stores the ball's position and show count per open id.
        player = loginAsGuest().open_id;
        assertTrue(await(() -> ball() != null));
        idle(400);
        return ball();
    }

    /** The float ball's window on the game activity, or null. */
    private View ball() {
        // Each window added through the activity's WindowManager is a root view; the ball's window
        // is the one that holds the float ball image, and every other window is skipped.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.get().getWindowManager())).getViews()) {
            if (v.findViewById(id("com_tencent_ysdk_icon_float_ball_image")) != null) {
                return v;
            }
        }
        // Null once the window is removed, which is how the tests detect hide, logout and close.
        return null;
    }

    private static int id(String name) {
        return ResourceUtil.getViewIdByName(name);
    }

    private static WindowManager.LayoutParams at(View ball) {
        // The ball is a window, so its place on screen is the x and y of its
        // WindowManager.LayoutParams, not the view's own coordinates.
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    /** Runs the main looper for millis of its clock, in steps that let animation frames come. */
    private static void idle(long millis) {
        // Advancing in 20 ms slices lets frame callbacks and timers that fall due inside the span
        // run in order. The last slice is the remainder, so idle(50) runs 20, 20 and 10 ms.
        for (long step = 0; step < millis; step += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, millis - step)));
        }
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time 0 and meta state 0. The event goes straight to the view rather than through
        // the window's input dispatch, and it is recycled because obtain() takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the ball to window position (x, y), lets go and waits for it to dock. */
    private static void drag(View ball, int x, int y) {
        // The down lands at the ball's current window position and the move at the target, so the
        // ball sees the whole drag distance. After the up it snaps to an edge, and the 400 ms of
        // looper time let that finish.
        touch(ball, MotionEvent.ACTION_DOWN, at(ball).x, at(ball).y);
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    /** Taps the ball and picks entry index of the menu it opens. */
    private static PopupMenu pick(View ball, int index) {
        // A down and an up with no move between them count as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        touch(ball, MotionEvent.ACTION_UP, 0, 0);
        // The tap shows a PopupMenu, which Robolectric records as the latest one; its click
        // listener is then called directly with the chosen item, as if the player had picked it.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(index));
        // Lets the work the choice posts run, such as opening a tab page or the close dialog.
        idle(10);
        return menu;
    }

    @Test
    public void afterALoginTheBallShowsOnTheGameAndAFailedLoginOrNoTabsRemoveIt() throws Exception {
        game = startGame();
        // The game is paused while another activity comes to the front, so the login finishes
        // while the game is not resumed.
        game.pause();
        ActivityController<FloatingWindowTest.OtherActivity> other =
                Robolectric.buildActivity(FloatingWindowTest.OtherActivity.class).setup();
        loginAsGuest();
        assertTrue(await(() -> IconConfig.getInstance().canShowIcon()));
        idle(10);
        // The icon config allows the ball, yet no window appears on the paused game; only resuming
        // the game adds it.
        assertNull(ball());
        other.pause();
        game.resume();
        // The ball counts as shown only once its image has a drawable.
        assertTrue(await(() -> ball() != null
                && ((ImageView) ball().findViewById(id("com_tencent_ysdk_icon_float_ball_image"))).getDrawable() != null));

        // a QQ login fails while QQ is not installed
        YSDKInnerApi.login(ePlatform.QQ);
        assertTrue(await(() -> ball() == null));
        // QQ players get no tabs from the local backend
        loginAsQq(game.get());
        // loginAsQq replaces the guest; the config then drops the icon, and after a looper pass
        // the window is gone.
        assertTrue(await(() -> !IconConfig.getInstance().canShowIcon()));
        idle(10);
        assertNull(ball());
    }

    @Test
    public void aTapOpensATabAndADraggedBallDocksWhereThePlayerFindsItAgain() throws Exception {
        View ball = startWithBall();
        // Entry 1 of the three opens the torvaTec tab page.
        PopupMenu menu = pick(ball, 1);
        assertEquals(3, menu.getMenu().size());
        assertEquals("启动礼包", menu.getMenu().getItem(1).getTitle().toString());
        assertEquals(TABS + "torvaTec", openedPage());

        // Released at x 300 in a 320-wide area, the ball is nearest the right edge and docks half
        // off it: x = 320 - 48 / 2 = 296, with y kept at 200. Once docked it fades to alpha 0.35,
        // and the point is stored for this player.
        drag(ball, 300, 200);
        assertEquals(320 - 24, at(ball).x);
        assertEquals(0.35F, ball.getAlpha(), 0.01F);
        assertEquals(new Point(296, 200), IconPrefs.getPosition(player));

        // a bubble makes it peek out (8 dp past its edge) and go back
        MsgItem item = new MsgItem();
        item.setText("hello");
        // With the choreographer paused, the bubble's animation is read at fixed clock points.
        // After 400 ms the ball is fully on screen and 8 px further in, x = 320 - 48 - 8 = 264, at
        // alpha 1; 1000 ms later it is back at 296 and 0.35.
        ShadowChoreographer.setPaused(true);
        IconManager.getInstance().showIconBubble(item);
        idle(400);
        assertEquals(320 - 48 - 8, at(ball).x);
        assertEquals(1F, ball.getAlpha(), 0.01F);
        idle(1000);
        assertEquals(296, at(ball).x);
        assertEquals(0.35F, ball.getAlpha(), 0.01F);
        ShadowChoreographer.setPaused(false);

        // After a restart and a fresh login, the ball comes back at the stored (296, 200).
        game = restartGame(game);
        ball = loginWithBall();
        assertEquals(new Point(296, 200), new Point(at(ball).x, at(ball).y));
    }

    @Test
    public void aReleasedBallDocksHalfOffTheNearestEdge() throws Exception {
        View ball = startWithBall();
        // Each release docks on the edge nearest the release point, half the ball's 48 px past
        // that edge, and keeps the other coordinate. So x 10 becomes x -24, y 5 becomes y -24, y
        // 460 becomes 470 - 24 = 446 at the bottom, and x 300 becomes 320 - 24 = 296 on the right.
        drag(ball, 10, 200);
        assertEquals(new Point(-24, 200), new Point(at(ball).x, at(ball).y));
        drag(ball, 150, 5);
        assertEquals(new Point(150, -24), new Point(at(ball).x, at(ball).y));
        drag(ball, 150, 460);
        assertEquals(new Point(150, 470 - 24), new Point(at(ball).x, at(ball).y));
        drag(ball, 300, 30);
        assertEquals(new Point(320 - 24, 30), new Point(at(ball).x, at(ball).y));
    }

    @Test
    public void aNewerTabShowsARedPointUntilItIsClearedForGood() throws Exception {
        View ball = startWithBall();
        // The guest's gift tab is newer than any stored timestamp, so its red point shows at
        // start.
        View redPoint = ball.findViewById(id("com_tencent_ysdk_icon_float_ball_red_point"));
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertEquals("[\"gift\"]", BubbleManager.getInstance().getRedPoints().toString());

        // Clearing records the tab as seen, so the point hides now and stays hidden after a
        // restart and a new login.
        BubbleManager.getInstance().clearRedPoint("gift");
        idle(10);
        assertEquals(View.GONE, redPoint.getVisibility());
        assertEquals("[]", BubbleManager.getInstance().getRedPoints().toString());

        game = restartGame(game);
        assertEquals(View.GONE, loginWithBall().findViewById(id("com_tencent_ysdk_icon_float_ball_red_point")).getVisibility());
    }

    @Test
    public void aRedPointNeedsATimestampNewerThanTheStoredOne() throws Exception {
        startGame();
        loginAsGuest();
        // Nothing is stored for news yet, so any timestamp shows the point.
        assertTrue(RedPointMgr.needShowRedPoint("news", "1"));
        RedPointMgr.updateRedPointState("news", "100");
        // The older 50 does not lower the stored 100, so 99 still shows no point and only 101
        // does. The comparison is numeric: compared as strings, 99 would sort after 100.
        RedPointMgr.updateRedPointState("news", "50");
        assertFalse(RedPointMgr.needShowRedPoint("news", "100"));
        assertFalse(RedPointMgr.needShowRedPoint("news", "99"));
        assertTrue(RedPointMgr.needShowRedPoint("news", "101"));
    }

    @Test
    public void aMessageWithAnActionShowsAsABubbleAtMostEveryFiveSeconds() throws Exception {
        startWithBall();
        MsgItem gift = new MsgItem();
        gift.setText("A gift for you");
        gift.setPushButtonUrl(TABS + "gift");
        // A message with a push button url shows as a popup whose text is the message's text.
        YSDKInnerApi.getIconApiInstance().showIconBubble(gift);
        idle(10);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        assertEquals("A gift for you", ((TextView) bubble.getContentView()).getText().toString());
        // Tapping the bubble dismisses it, drops its url from BubbleManager's queue and opens that
        // url.
        bubble.getContentView().performClick();
        idle(10);
        assertFalse(bubble.isShowing());
        assertEquals(-1, BubbleManager.getInstance().indexOf(TABS + "gift"));
        assertEquals(TABS + "gift", openedPage());

        // the message box's route: only with an action, then not again within 5 s
        MsgItem plain = new MsgItem();
        plain.setPushButtonUrl("plain");
        // plain has no MsgAction, so the command queues nothing.
        new ShowBubbleCommand(plain).execute();
        assertEquals(-1, BubbleManager.getInstance().indexOf("plain"));
        MsgItem first = new MsgItem();
        first.setPushButtonUrl("first");
        first.setMsgAction(new MsgItem.MsgAction(1));
        // The earlier showIconBubble went around the command, so first still passes the 5 s limit
        // and is queued at index 0. second follows with no clock advance in between and is
        // dropped.
        new ShowBubbleCommand(first).execute();
        assertEquals(0, BubbleManager.getInstance().indexOf("first"));
        MsgItem second = new MsgItem();
        second.setPushButtonUrl("second");
        second.setMsgAction(new MsgItem.MsgAction(1));
        new ShowBubbleCommand(second).execute();
        assertEquals(-1, BubbleManager.getInstance().indexOf("second"));
    }

    @Test
    public void closingTheBallAsksFirstAndRemovesItOnConfirm() throws Exception {
        View ball = startWithBall();
        // Entry 2 is the close entry; it opens a CloseIconDialog rather than closing at once.
        pick(ball, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CloseIconDialog);
        // Cancelling keeps the very same window; the ball is not removed and added again.
        dialog.findViewById(id("com_tencent_ysdk_icon_cancel_close")).performClick();
        idle(400);
        assertSame(ball, ball());
        // the ball hears once that the player keeps it
        assertEquals(1, ShadowLog.getLogsForTag("YSDK ICON").stream().filter(l -> l.msg.equals("close cancelled")).count());

        pick(ball, 2);
        // Confirming removes the window, and IconPrefs' show count for this player then reads 1.
        ShadowDialog.getLatestDialog().findViewById(id("com_tencent_ysdk_icon_confirm_close")).performClick();
        idle(10);
        assertNull(ball());
        assertEquals(1, IconPrefs.getShowCount(player));
    }

    @Test
    public void dontRemindIsOfferedFromTheThirdConfirmedCloseAndThenClosesWithoutAsking() throws Exception {
        game = startGame();
        loginAsGuest();
        // Empty callbacks, so the loop checks the dialog on its own, not the ball's reaction to
        // it.
        CloseListener nothing = new CloseListener() {
            public void onConfirm() {
            }

            public void onCancel() {
            }
        };
        // Dialogs 0 to 2 hide the do-not-remind row; after three confirmed closes, the fourth
        // dialog shows it. Clicking the row alone leaves shouldShowCloseIcon true; only the
        // confirm that follows turns it off.
        for (int shown = 0; shown < 4; shown++) {
            CloseIconDialog dialog = new CloseIconDialog(game.get(), nothing);
            dialog.show();
            assertEquals(shown >= 3 ? View.VISIBLE : View.GONE,
                    dialog.findViewById(id("com_tencent_ysdk_ll_close_floating_ball_not_tips")).getVisibility());
            if (shown == 3) {
                dialog.findViewById(id("com_tencent_ysdk_ll_close_floating_ball_not_tips")).performClick();
            }
            assertTrue(CloseIconDialog.shouldShowCloseIcon());
            dialog.findViewById(id("com_tencent_ysdk_icon_confirm_close")).performClick();
        }
        assertFalse(CloseIconDialog.shouldShowCloseIcon());

        // With asking turned off, the close entry removes the ball without a dialog, so ball() is
        // null right after pick.
        assertTrue(await(() -> ball() != null));
        pick(ball(), 2);
        assertNull(ball());
    }

    @Test
    public void theGamesPauseAndResumeHideAndShowTheBallAndLogoutRemovesIt() throws Exception {
        View ball = startWithBall();
        // Pausing hides the ball's view but keeps its window; hide() below is what removes the
        // window.
        game.pause();
        assertEquals(View.GONE, ball.getVisibility());
        game.resume();
        assertEquals(View.VISIBLE, ball.getVisibility());

        IIconApi api = YSDKInnerApi.getIconApiInstance();
        assertSame(IconManager.getInstance(), api);
        assertEquals("YSDK_2", api.getIconVersion());
        api.hide();
        idle(10);
        assertNull(ball());
        // refreshIcon adds the window again.
        api.refreshIcon();
        assertTrue(await(() -> ball() != null));

        YSDKInnerApi.logout();
        assertTrue(await(() -> ball() == null));
    }

    /** An OPPO phone whose notch is 120 x 40 px at the top of its portrait screen; the ball shown. */
    private View startOnAnOppoWithNotch() throws Exception {
        // Sets the manufacturer, the system feature and the system property that the vendor notch
        // lookup reads. The property gives the notch as left,top:right,bottom, here 100,0 to
        // 220,40.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "100,0:220,40");
        return startWithBall();
    }

    @Test
    public void withNotchSupportTheBallKeepsClearOfTheVendorsNotch() throws Exception {
        View ball = startOnAnOppoWithNotch();
        // Without notch support, the top dock ignores the notch and keeps y at -24.
        drag(ball, 150, 5);
        assertEquals(-24, at(ball).y);
        YSDKInnerApi.setNotchSupport(true);
        // With support on, a top dock at x 150, inside the notch's span of 100 to 220, is pushed
        // below the 40 px notch: y = 40 - 24 = 16.
        drag(ball, 150, 5);
        assertEquals(40 - 24, at(ball).y);
        // At y 200 the left edge is clear of the notch, so x stays at -24.
        drag(ball, 10, 200);
        assertEquals(-24, at(ball).x);
        // the platform's cutout check finds no notch on a screen without one
        assertFalse(new DisplayCutoutNotch().getNotch(game.get()).hasNotch());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheVendorsNotchIsOnTheLeftEdge() throws Exception {
        View ball = startOnAnOppoWithNotch();
        YSDKInnerApi.setNotchSupport(true);
        drag(ball, 10, 150);
        // In landscape the 40 px notch lies along the left edge, so the left dock moves to 40 - 24
        // = 16, while the top dock keeps -24.
        assertEquals(40 - 24, at(ball).x);
        drag(ball, 200, 5);
        assertEquals(-24, at(ball).y);
    }

    @Test
    public void theImmersiveIconApiAnswersThroughTheIconModule() throws Exception {
        startWithBall();
        // getBelveNixApiInstance returns the immersive-icon API; the icon module serves its calls
        // and reports the same version.
        IImmersiveIconApi api = YSDKInnerApi.getBelveNixApiInstance();
        assertEquals("YSDK_2", api.getIconVersion());
        api.regOnStateChangeListener(new OnStateChangeListener() {
        });
        // performFeature opens the tab of that name, and extra args are appended as query pairs,
        // so gift with from=game opens the gift tab followed by &from=game.
        api.performFeature("torvaTec");
        assertEquals(TABS + "torvaTec", openedPage());
        HashMap<String, String> args = new HashMap<>();
        args.put("from", "game");
        api.performFeature("gift", args);
        assertEquals(TABS + "gift&from=game", openedPage());
    }
}
