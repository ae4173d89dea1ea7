/*
 * Adds the OS level, model and brand to a stat event, then reports it with the login platform,
 * open id and current time.
 */
package app.hades;

import android.os.Build;

import app.stat.StatReporter;
import device.DeviceInfo2;
import login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class PayStatReporter {
    public static void report(String action, int code, String msg, Map additionMap) {
        Map map;
        // A caller's map is filled in place and gains the three pay_ keys; a null map is replaced
        // by a fresh HashMap.
        if (additionMap != null) {
            map = additionMap;
        } else {
            map = new HashMap();
        }
        map.put("pay_os", "" + Build.VERSION.SDK_INT);
        map.put("pay_model", DeviceInfo2.getModel());
        map.put("pay_brand", DeviceInfo2.getBrand());
        StatReporter.reportEvent(action, code, msg, LoginManager.getInstance().getPlatform().val(),
                LoginManager.getInstance().getLoginRecord().open_id, map, System.currentTimeMillis(), true);
    }
}
