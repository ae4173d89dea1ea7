package com.tencent.ysdk.module.stat;

/**
 * A report held back until the stat layer is ready; execute() runs it.
 */
public class DelayReport {
    private final Runnable task;

    public DelayReport(Runnable task) {
        this.task = task;
    }

    public void execute() {
        task.run();
    }
}
