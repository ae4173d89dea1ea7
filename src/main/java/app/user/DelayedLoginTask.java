package app.user;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.m.Task;

/**
 * "YSDKAutoLogin": after a QQ or WeChat login, logs in again silently from the stored record every
 * 30 minutes, so that the server re-checks the tokens while the game runs. The user module adds it
 * on each successful login and removes it when a login fails.
 */
public class DelayedLoginTask extends Task {
    private static final long PERIOD_MILLIS = 30 * 60 * 1000;

    public DelayedLoginTask() {
        super("YSDKAutoLogin", PERIOD_MILLIS, PERIOD_MILLIS);
    }

    @Override
    public void run() {
        YSDKApi.autoLogin();
    }
}
