package app.report;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.module.stat.IDelayReportApi;
import com.tencent.ysdk.shell.framework.YsdkCore;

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
	 * Queues the report; once the SDK is initialised the queue is run at once, else at init.
	 */
	@Override
	public void addDelayReport(DelayReport report) {
		DelayReportQueue.getInstance().enqueue(report);
		if (YsdkCore.getInstance().isInitialized()) {
			DelayReportQueue.getInstance().flush();
		}
	}

}
