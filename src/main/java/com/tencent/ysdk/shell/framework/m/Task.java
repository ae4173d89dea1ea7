package com.tencent.ysdk.shell.framework.m;

import com.tencent.ysdk.shell.framework.task.TaskManager;

/**
 * A named job run by TaskManager: first after delayMillis, then every periodMillis
 * (periodMillis <= 0 means it runs once). A task added under a name already in use replaces it.
 */
public abstract class Task implements Runnable {
    public final String name;
    public final long delayMillis;
    public final long periodMillis;

    protected Task(String name, long delayMillis, long periodMillis) {
        this.name = name;
        this.delayMillis = delayMillis;
        this.periodMillis = periodMillis;
    }

    /**
     * Schedules this task again from its first delay, dropping the pending run.
     */
    public void retry() {
        TaskManager.getInstance().addTask(this);
    }
}
