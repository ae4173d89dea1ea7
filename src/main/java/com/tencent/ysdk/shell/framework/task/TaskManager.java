/*
 * Schedules named tasks on one background Handler: addTask posts a task after its delay and, when
 * its period is positive, posts it again after each run, and a new task with an existing name
 * cancels and replaces the old one. The two maps, guarded by the instance lock, hold each name's
 * task and its current runner, and a runner only reschedules itself while it is still the runner
 * stored for its name.
 */
package com.tencent.ysdk.shell.framework.task;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.m.Task;

import java.util.HashMap;
import java.util.Map;

import util.thread.ThreadManager;

/**
 * Runs named tasks on the background looper. One task per name.
 */
public class TaskManager {
    private static volatile TaskManager instance;
    private final Handler handler = new Handler(ThreadManager.getInstance().getLooper(1));
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, Runnable> runners = new HashMap<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls removeTask first, so a pending run of an older task with the same name is cancelled
     * before the new one is stored.
     */
    public synchronized void addTask(final Task task) {
        removeTask(task.name);
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                // Runs outside the lock, so removeTask or addTask can change the maps meanwhile;
                // the identity check below catches that.
                task.run();
                synchronized (TaskManager.this) {
                    // Removed or replaced while running: do not schedule again.
                    if (runners.get(task.name) != this) {
                        return;
                    }
                    if (task.periodMillis > 0) {
                        // The period counts from the end of each run: delay 1000 and period 5000
                        // run at about 1 s, then 5 s after each run returns.
                        handler.postDelayed(this, task.periodMillis);
                    } else {
                        // With period 0 or less the task runs once, then both entries are dropped
                        // and getTask returns null for the name.
                        runners.remove(task.name);
                        tasks.remove(task.name);
                    }
                }
            }
        };
        tasks.put(task.name, task);
        runners.put(task.name, runner);
        handler.postDelayed(runner, task.delayMillis);
    }

    public synchronized void removeTask(String name) {
        tasks.remove(name);
        Runnable runner = runners.remove(name);
        if (runner != null) {
            handler.removeCallbacks(runner);
        }
    }

    public synchronized Task getTask(String name) {
        return tasks.get(name);
    }
}
