package app.user;

import com.tencent.ysdk.shell.framework.m.Task;

import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * "YSDKDuration": while the game is in the foreground, reports every 5 minutes how long it has
 * been there. Added at init and on each return to the foreground, removed on going to the
 * background.
 */
public class DeviceCheckTask extends Task {
    private static final long PERIOD_MILLIS = 5 * 60 * 1000;
    private final long startTime = System.currentTimeMillis();

    public DeviceCheckTask() {
        super("YSDKDuration", PERIOD_MILLIS, PERIOD_MILLIS);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        Map params = new HashMap();
        params.put("duration", String.valueOf((now - startTime) / 1000));
        StatReporter.reportEvent("YSDK_Duration", 0, "foreground duration", params, now, true);
    }
}
