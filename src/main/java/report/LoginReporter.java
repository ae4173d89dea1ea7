package report;

import com.tencent.ysdk.framework.common.ePlatform;

import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the start of a login attempt as "YSDK_User_Login_State": ret 0 when it started, and
 * loginType the entry that started it (e.g. "1" UI login, "4" launch record).
 */
public class LoginReporter {

    public static void report(int ret, String loginType, ePlatform platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginType", loginType);
        StatReporter.reportEvent("YSDK_User_Login_State", ret, "login state", platform.val(), "", params,
                System.currentTimeMillis(), true);
    }
}
