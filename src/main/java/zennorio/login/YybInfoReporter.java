/*
 * Sends one statistics event describing a YybIdentityInfo, tagged with a label naming where the
 * report came from.
 */
package zennorio.login;

import androidx.annotation.NonNull;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import app.pritedor.PriteDorUserManager;
import app.stat.EventType;
import app.stat.StatReporter;
import log.Logger2;
import login.LoginManager;

public class YybInfoReporter {


    /**
     * yybIdentityInfo must not be null, because it is logged and read at once. The map carries
     * isCloudEnv as 1 or 0, the guid, the open id, the from label and the identity as JSON.
     */
    public static void reportYybInfo(@NonNull String from, YybIdentityInfo yybIdentityInfo) {
        Logger2.info("YSDK_CG_LOGIN", "reportYybInfo " + yybIdentityInfo.toString());
        Map<String, String> values = new HashMap<>();

        values.put("isCloudEnv", PriteDorUserManager.getInstance().isCloudEnv() ? "1" : "0");
        values.put("cloudYybGuid", yybIdentityInfo.getGuid());
        values.put("cloudYybOpenId", yybIdentityInfo.getOpenId());
        values.put("cloudYybInfoFrom", from);
        values.put("cloudYybInfoJson", yybIdentityInfo.toJson());
        // A new UserLoginRet is filled by LoginManager so that the event carries the current
        // platform and open id next to the map, with the current time as its timestamp.
        UserLoginRet loginRet = new UserLoginRet();
        LoginManager.getInstance().fillLoginRet(loginRet);
        StatReporter.reportWithType("YSDK_Cloud_Yyb_Info", 0, "report yyb info from " + from, loginRet.platform, loginRet.open_id, values, System.currentTimeMillis(), true, EventType.Default, "");
    }

}
