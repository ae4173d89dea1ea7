/*
 * Checks TaskManager's scheduling under Robolectric's paused clock: pass moves the main looper's
 * clock forward, then drains ThreadManager's looper 1, where due tasks run. One test shows that a
 * second task under a name replaces the first and that a one-shot task leaves after running. The
 * other counts the runs of a periodic task before and after it is removed.
 */
package com.tencent.ysdk.shell.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.shell.framework.SdkTestBase;
import com.tencent.ysdk.shell.framework.m.Task;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import util.thread.ThreadManager;

public class TaskManagerTest extends SdkTestBase {

    /**
     * A Task of the given delay and period that only counts its runs, so tests can see how often
     * it fired.
     */
    private static Task counting(String name, long delay, long period, AtomicInteger runs) {
        return new Task(name, delay, period) {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
    }

    /** Moves the clock on and runs what is due on the task looper. */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The main looper must be idled first so that work handed over to looper 1 is already
        // queued when it is drained.
        shadowOf(ThreadManager.getInstance().getLooper(1)).idle();
    }

    @Test
    public void aTaskUnderAUsedNameReplacesTheOldOneAndOneShotsLeave() {
        TaskManager manager = TaskManager.getInstance();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        manager.addTask(counting("test", 100, 0, first));
        Task replacement = counting("test", 100, 0, second);
        manager.addTask(replacement);
        assertSame(replacement, manager.getTask("test"));
        // 150 ms is past the 100 ms delay, so only the replacement fires, once; the replaced task
        // never runs.
        pass(150);
        assertEquals(0, first.get());
        assertEquals(1, second.get());
        // A period of 0 makes the task a one-shot, so it is removed once it has run.
        assertNull(manager.getTask("test"));
    }

    @Test
    public void aPeriodicTaskRepeatsUntilRemoved() {
        TaskManager manager = TaskManager.getInstance();
        AtomicInteger runs = new AtomicInteger();
        manager.addTask(counting("tick", 0, 100, runs));
        pass(0);
        pass(100);
        pass(100);
        // Delay 0 then period 100: pass(0) gives run 1, and each pass(100) one more, so 3.
        assertEquals(3, runs.get());
        manager.removeTask("tick");
        assertNull(manager.getTask("tick"));
        // 500 ms would give five more runs if the task were still scheduled.
        pass(500);
        assertEquals(3, runs.get());
    }
}
