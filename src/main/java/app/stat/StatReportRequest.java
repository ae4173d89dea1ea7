/*
 * Turns one batch of queued event maps into a JSON body when built, posts it and reads "ret" from
 * the answer. A non-empty body whose ret can be read goes to onSuccess, which only logs it. An
 * empty or unreadable body, or an HTTP error, goes to onFailure, which appends the batch to the
 * cached reports.
 */
package app.stat;

import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.HttpCallback;

import log.Logger2;
import report.ReportTableModel;
import reporting.ReportCache;
import util.JsonResponse;
import util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * POST "/stat/report" with the JSON body {"events":[{k:v,...},...]}; the answer is {"ret":0}.
 * Its own callback reports no ysdkHttpRequest event, else every upload would queue the next.
 */
class StatReportRequest extends BaseRequest {
    private static final String TAG = "YSDK_STAT";

    /**
     * The raw maps, not the JSON, are kept so that a failure can cache them.
     */
    private final List<Map> events;

    StatReportRequest(List<Map> events) {
        super("/stat/report");
        this.events = events;
        JSONArray array = new JSONArray();
        for (Map event : events) {
            array.put(new JSONObject(event));
        }
        JSONObject body = new JSONObject();
        try {
            body.put("events", array);
        } catch (JSONException e) {
            Logger2.logException(TAG, e);
        }
        // The body is built once, here, as UTF-8 bytes, so later changes to the maps do not reach
        // it.
        postData = body.toString().getBytes(StandardCharsets.UTF_8);
        callback = new HttpCallback() {
            @Override
            public void onHttpServerResponse(int statusCode, String responseBody) {
                // An empty body counts as a failure even when the status code is 200.
                if (StringUtils.isEmpty(responseBody)) {
                    onFailure(statusCode, "responseBody is null");
                    return;
                }
                try {
                    JsonResponse json = new JsonResponse(responseBody);
                    // A body that is not JSON, or whose ret getInt cannot read, raises
                    // JSONException and goes to onFailure with the body itself as the message.
                    onSuccess(json.getInt("ret"), json);
                } catch (JSONException e) {
                    onFailure(statusCode, responseBody);
                }
            }

            @Override
            public void onHttpError(int statusCode, String errorMessage) {
                onFailure(statusCode, errorMessage);
            }
        };
    }

    @Override
    protected void onSuccess(int ret, JsonResponse httpResponse) {
        Logger2.debug(TAG, "stat report ret=" + ret);
    }

    @Override
    protected void onFailure(int errorCode, String msg) {
        Logger2.warn(TAG, "stat report failed " + errorCode + " " + msg + ", events kept for upload");
        // Kept with those cached before, for the debug tool's upload (reporting.ReportManager).
        List cached = ReportTableModel.loadReports(ReportCache.TYPE);
        cached.addAll(events);
        ReportTableModel.saveReports(ReportCache.TYPE, cached);
    }

    @Override
    protected String getRequestUrl() {
        return getUrl();
    }
}
