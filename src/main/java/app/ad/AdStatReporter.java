/*
 * Sends ad statistics events through StatReporter, stamped with the current time and a true flag.
 * A null data map is replaced by an empty one. reportEventWithUser takes the platform and open_id
 * from LoginManager's stored login record.
 */
package app.ad;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatReporter;
import login.LoginManager;

public class AdStatReporter {
	public static void reportEvent(String eventId, int failCode,
			String detailMsg, int platform, String openId, Map data) {
		if (data == null) {
			data = new HashMap<String, String>();
		}

		StatReporter.reportEvent(eventId, failCode, detailMsg, 
				platform, openId, data, System.currentTimeMillis(), true);
	}

	public static void reportEventWithUser(String eventId, int failCode, String detailMsg
			, Map data) {
		UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
		reportEvent(eventId, failCode, detailMsg, ret.platform,
				ret.open_id, data);
	}

}
