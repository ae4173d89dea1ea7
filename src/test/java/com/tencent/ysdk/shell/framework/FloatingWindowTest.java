/*
 * Checks how FloatingWindowManager shows or queues windows depending on the current activity and
 * login. window builds a command that records its name with the simple class name of the SDK's
 * current activity, or throws when the name starts with "failing". showOrQueue hands a window to
 * the manager and idles the main looper so posted work runs. The tests switch the resumed activity
 * between the game and OtherActivity with Robolectric controllers, and assert which windows end up
 * shown and on which activity.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Floating windows: shown on an allowed activity at once, else queued for the next resume after login. */
public class FloatingWindowTest extends SdkTestBase {
    /** An activity of the host that is neither the game's main activity nor its icon activity. */
    public static class OtherActivity extends Activity {
    }

    /**
     * Entries read name@ActivitySimpleName, so each assert also checks where the window was shown.
     */
    private final List<String> shown = new ArrayList<>();

    private BaseFloatingWindowCommand window(final String name) {
        return new BaseFloatingWindowCommand(1) {
            @Override
            protected void doExecute() {
                // A throwing window shows that one failure does not stop the windows queued after
                // it.
                if (name.startsWith("failing")) {
                    throw new IllegalStateException(name);
                }
                shown.add(name + "@" + YsdkCore.getInstance().getCurrentActivity().getClass().getSimpleName());
            }
        };
    }

    private void showOrQueue(String name) {
        FloatingWindowManager.getInstance().showOrQueue(window(name));
        idleMain();
    }

    @Test
    public void aWindowIsShownAtOnceOrWaitsForTheGameToResumeAfterLogin() throws Exception {
        ActivityController<PluginShellExample.GameActivity> game = startGame();
        showOrQueue("first");
        assertEquals(List.of("first@GameActivity"), shown);

        game.pause();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        showOrQueue("second");
        // With OtherActivity in front the window is queued, not shown.
        assertEquals(1, shown.size());

        loginAsGuest();
        // Even after login, resuming OtherActivity shows nothing; only the game's resume does.
        other.pause().resume();
        idleMain();
        assertEquals(1, shown.size());
        other.pause();
        game.resume();
        idleMain();
        assertEquals(List.of("first@GameActivity", "second@GameActivity"), shown);
    }

    @Test
    public void withoutLoginTheQueueIsDroppedAndAFailingWindowDoesNotStopTheRest() throws Exception {
        ActivityController<PluginShellExample.GameActivity> game = startGame();
        game.pause();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        // Without a login this queued window is never shown, even when the game resumes.
        showOrQueue("dropped");
        other.pause();
        game.resume();
        idleMain();

        game.pause();
        other.resume();
        showOrQueue("failing");
        showOrQueue("kept");
        // The failing window throws, yet the window queued after it is still shown on the game's
        // resume.
        loginAsGuest();
        other.pause();
        game.resume();
        idleMain();
        assertEquals(List.of("kept@GameActivity"), shown);
    }
}
