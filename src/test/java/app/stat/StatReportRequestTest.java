/*
 * Checks that stat events whose upload fails stay in the report cache: it sends one event to a
 * port with no listener, then waits until the cache of type ReportCache.TYPE holds that event.
 */
package app.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.shell.framework.SdkTestBase;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import report.ReportTableModel;
import reporting.ReportCache;

public class StatReportRequestTest extends SdkTestBase {

    @Test
    public void aFailedUploadKeepsItsEventsForTheDebugToolsUpload() throws Exception {
        startGame();
        // Empties the cache first, so the checks below can only see the event this test sends.
        ReportTableModel.deleteReports(ReportCache.TYPE);
        int closedPort;
        // Binding port 0 gets a free port; closing the socket at once leaves it unused, so the
        // upload is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final String url = "http://127.0.0.1:" + closedPort + "/stat/report";
        Map<String, String> event = new HashMap<>();
        event.put("event_code", "YSDK_Test_Event");
        List<Map> events = new ArrayList<>();
        events.add(event);
        RequestManager.getInstance().send(new StatReportRequest(events) {
            @Override
            protected String getRequestUrl() {
                return url;
            }
        });
        // Polled with await, since the report may be cached only after send returns.
        assertTrue(await(() -> !ReportTableModel.loadReports(ReportCache.TYPE).isEmpty()));
        assertEquals("YSDK_Test_Event", ((Map) ReportTableModel.loadReports(ReportCache.TYPE).get(0)).get("event_code"));
    }
}
