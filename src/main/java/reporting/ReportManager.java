package reporting;

import android.content.Context;

import java.util.List;
import java.util.Map;

import app.stat.StatManager;
import log.Logger2;
import report.ReportTableModel;
import util.thread.ThreadManager;

/**
 * Sends the stat events held in the report cache (see {@link ReportCache}) to the stat module and
 * empties the cache.
 */
public class ReportManager {

    public ReportManager(Context context) {
    }

    /** Runs {@link #flush()} on a worker thread. */
    public void uploadReports() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    /** Sends every cached event now, each under its "event_code", then clears the cache. */
    public void flush() {
        List reports = ReportTableModel.loadReports(ReportCache.TYPE);
        ReportTableModel.deleteReports(ReportCache.TYPE);
        Logger2.info("YSDK_REPORT", "flush " + reports.size() + " cached reports");
        for (Object report : reports) {
            Map event = (Map) report;
            StatManager.getInstance().reportEvent(String.valueOf(event.get("event_code")), event, true);
        }
    }
}
