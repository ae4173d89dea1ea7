package app.stat;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Value of the "ysdkEnv" stat key: "test" against a test server, else "release".
 */
public class StatEnv {

    public static String getEnv() {
        return YsdkCore.getInstance().isTestDomain() ? "test" : "release";
    }
}
