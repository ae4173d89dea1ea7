package app.stat;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import device.DeviceInfo2;
import log.Logger2;
import module.BaseUserModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "stat" module. Events are queued and posted in batches by StatReportRequest: at once for
 * an immediate event or a full batch, else FLUSH_DELAY_MS after the first queued event.
 */
public class StatModule extends BaseUserModule implements StatService {
    private static final String TAG = "YSDK_STAT";
    private static final int BATCH_SIZE = 20;
    private static final long FLUSH_DELAY_MS = 30 * 1000L;

    private final List<Map> pending = new ArrayList<Map>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public StatModule() {
        moduleName = "stat";
    }

    @Override
    public String getImei() {
        return DeviceInfo2.getImei(YsdkCore.getInstance().getContext());
    }

    /**
     * params is copied; event_code is set to eventCode.
     */
    @Override
    public void reportEvent(String eventCode, Map params, boolean isImmediately) {
        Map event = params == null ? new HashMap() : new HashMap(params);
        event.put("event_code", eventCode);
        int size;
        synchronized (pending) {
            pending.add(event);
            size = pending.size();
        }
        if (isImmediately || size >= BATCH_SIZE) {
            flush();
        } else if (size == 1) {
            handler.postDelayed(flushTask, FLUSH_DELAY_MS);
        }
    }

    /**
     * newValues, then overwriteValues on top, plus the outcome keys; always queued, so true.
     */
    @Override
    public boolean reportEventTimed(String eventCode, boolean isSuccessful, long elapsed, long accPage,
                                    Map newValues, Map overwriteValues, boolean isImmediately) {
        Map event = new HashMap();
        if (newValues != null) {
            event.putAll(newValues);
        }
        if (overwriteValues != null) {
            event.putAll(overwriteValues);
        }
        event.put("is_success", isSuccessful ? "1" : "0");
        event.put("elapsed", String.valueOf(elapsed));
        event.put("acc_page", String.valueOf(accPage));
        reportEvent(eventCode, event, isImmediately);
        return true;
    }

    /**
     * Sends everything queued as one request. A failed batch is logged and dropped.
     */
    private void flush() {
        List<Map> batch;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<Map>(pending);
            pending.clear();
        }
        Logger2.debug(TAG, "flush " + batch.size() + " events");
        RequestManager.getInstance().send(new StatReportRequest(batch));
    }
}
