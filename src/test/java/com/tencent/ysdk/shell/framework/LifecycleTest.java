/*
 * Checks what AppLifecycleTracker and the task list do as the game activity is driven through its
 * lifecycle under Robolectric. A cold start must send exactly one launch report. Stopping the game
 * removes the play timer's task and resuming adds it back. A warm launch with a new session
 * follows once the background time is past the limit. The second test moves the tracker's stored
 * background time back rather than waiting.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.tencent.ysdk.shell.framework.task.TaskManager;

import zenvario.ZenvaRioTimer;

public class LifecycleTest extends SdkTestBase {
    /**
     * Name of the play timer's task in TaskManager; whether getTask finds it is how the tests see
     * whether the timer runs.
     */
    private static final String TIMER_TASK = "YSDKZenvaRio";

    @Test
    public void aColdStartSendsOneLaunchReportAndKeepsItsSession() {
        // Launch reports are counted only from t0, so reports made before this test began do not
        // count.
        long t0 = System.currentTimeMillis();
        startGame();
        assertEquals("", AppLifecycleTracker.getSessionId());
        assertTrue(await(() -> StartTest.eventsSince("YSDK_System_Launch", t0, "launchType=cold") == 1));
        // With an empty filter the count must stay at 1, so no launch report of any other type
        // follows the cold one.
        assertEquals(1, StartTest.eventsSince("YSDK_System_Launch", t0, ""));
    }

    @Test
    public void backgroundPausesTheTimerAndALongAbsenceStartsANewSession() throws Exception {
        ActivityController<PluginShellExample.GameActivity> game = startGame();
        ZenvaRioTimer.getInstance().setLoginState(true);
        assertTrue(YSDKInnerApi.setAntiAddictGameStart());
        assertNotNull(TaskManager.getInstance().getTask(TIMER_TASK));
        String session = AppLifecycleTracker.getSessionId();
        long t0 = System.currentTimeMillis();

        // Under 60 s away: the timer pauses and resumes, the session stays.
        game.pause().stop();
        assertNull(TaskManager.getInstance().getTask(TIMER_TASK));
        game.restart().resume();
        assertNotNull(TaskManager.getInstance().getTask(TIMER_TASK));
        assertEquals(session, AppLifecycleTracker.getSessionId());

        // 61 s away: a warm launch is reported and the session ids move on.
        game.pause().stop();
        // Setting the stored background time 61_000 ms into the past stands for a 61 s absence,
        // one second over the 60 s given above, without the test sleeping.
        setStatic(AppLifecycleTracker.class, "lastBackgroundTime", System.currentTimeMillis() - 61_000);
        game.restart().resume();
        assertEquals(session, AppLifecycleTracker.getPreviousSessionId());
        assertTrue(AppLifecycleTracker.getSessionId().matches("[0-9a-f]{32}"));
        assertNotEquals(session, AppLifecycleTracker.getSessionId());
        assertTrue(await(() -> StartTest.eventsSince("YSDK_System_Launch", t0, "launchType=warm") == 1));
    }
}
