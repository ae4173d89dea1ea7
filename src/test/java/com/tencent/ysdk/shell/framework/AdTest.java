package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import login.LoginListener;
import login.LoginManager;
import res.ResourceUtil;

/** The startup ad: loaded from the backend at init, shown full screen after a login. */
public class AdTest extends SdkTestBase {

    /** Starts the game and waits until the ad from the backend is loaded (its login listener is set). */
    private Activity startGameWithAd() {
        Activity game = startGame().get();
        assertTrue(await(() -> LoginManager.getListeners().stream()
                .anyMatch(l -> l.getClass().getName().equals("app.ad.AdManager$AdLoginListener"))));
        return game;
    }

    /** Tells the login listeners of a login result, as the user module does. */
    private static void notifyLogin(int ret, int loginType) {
        UserLoginRet login = new UserLoginRet();
        login.ret = ret;
        login.setLoginType(loginType);
        for (LoginListener listener : LoginManager.getListeners()) {
            listener.OnLoginNotify(login);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The skip label of the ad view on the activity's window, or null when none is shown. */
    private static TextView skipLabel(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View label = view.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_ad_jumpover"));
            if (label != null) {
                return (TextView) label;
            }
        }
        return null;
    }

    private static boolean backendGot(String eventCode) {
        return backend.statEvents().stream().map(e -> e.optString("event_code")).anyMatch(eventCode::equals);
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theAdIsShownAfterLoginAndSkipsItselfAfterItsCountdown() {
        Activity game = startGameWithAd();
        notifyLogin(0, 0);
        assertTrue(await(() -> skipLabel(game) != null && skipLabel(game).getText().toString().equals("跳过 2")));
        assertTrue(await(() -> backendGot("YSDK_AD_SHOW_AD")));
        wait(1);
        assertEquals("跳过 1", skipLabel(game).getText().toString());
        wait(1);
        assertEquals("跳过 0", skipLabel(game).getText().toString());
        wait(1);
        assertNull(skipLabel(game));
        assertTrue(await(() -> backendGot("YSDK_AD_JUMP_OVER_AD")));
    }

    @Test
    public void onlyASuccessfulPlainLoginShowsTheAdAndSkipClosesIt() {
        Activity game = startGameWithAd();
        notifyLogin(1, 0);
        notifyLogin(0, 2);
        assertNull(skipLabel(game));
        notifyLogin(0, 0);
        assertTrue(await(() -> skipLabel(game) != null));
        skipLabel(game).performClick();
        assertNull(skipLabel(game));
    }
}
