package app.report;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.stat.IDelayReportApi;

/**
 * Adapter that hands delayed reports to the shared DelayReportQueue.
 */
public class DelayReportApiImpl implements com.tencent.ysdk.module.stat.IDelayReportApi {
	private static IDelayReportApi instance = null;

	public static IDelayReportApi getInstance() {
		if (instance == null) {
			synchronized (DelayReportApiImpl.class) {
				if (instance == null) {
					instance = new DelayReportApiImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Only queues the report; it runs when DelayReportQueue.flush is called.
	 */
	@Override
	public void addDelayReport(DelayReport report) {
		DelayReportQueue.getInstance().enqueue(report);
	}

}
