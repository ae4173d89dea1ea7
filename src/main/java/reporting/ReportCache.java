package reporting;

import android.content.Context;

import report.ReportTableModel;

/**
 * The stat events held back in report_cgi (report.ReportTableModel) under type {@link #TYPE}.
 */
public class ReportCache {
    /** Row type of cached stat events; each row is one event's params map. */
    public static final String TYPE = "stat_event";

    public ReportCache(Context context) {
    }

    public void clear() {
        ReportTableModel.deleteReports(TYPE);
    }
}
