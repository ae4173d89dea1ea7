/*
 * Holds DelayReport objects in FIFO order until flush runs them.
 */
package app.report;

import com.tencent.ysdk.module.stat.DelayReport;

import java.util.ArrayDeque;
import java.util.Queue;

public class DelayReportQueue {
	private Queue<DelayReport> reports = new java.util.LinkedList<>();

	private static volatile DelayReportQueue instance;

	private DelayReportQueue() {}

	public static DelayReportQueue getInstance() {
		if (instance == null) {
			synchronized (DelayReportQueue.class) {
				if (instance == null) {
					instance = new DelayReportQueue();
				}
			}
		}
		return instance;
	}

	public void enqueue(DelayReport report) {
		reports.add(report);
	}

	/**
	 * Each report is removed before it executes, so one that throws is not run again, and the ones
	 * after it stay queued for the next flush. Null entries are dropped.
	 */
	public void flush() {
		while (!reports.isEmpty()) {
			DelayReport report = reports.remove();
			if (report != null) {
				report.execute();
			}
		}
	}
}
