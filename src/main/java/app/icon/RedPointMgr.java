/*
 * Decides whether an icon's red point should show by comparing a given timestamp with the last one
 * stored for the current user and icon, and records a timestamp once it has been seen. Both
 * methods build the stored key by joining the login open id with the icon id.
 */
package app.icon;

import android.text.TextUtils;
import android.util.Log;

import app.belvenix.BelveNixUtil;
import com.tencent.ysdk.module.user.UserLoginRet;
import util.Prefs;
import icon.IconBubbleHelper;
import login.LoginManager;

public class RedPointMgr {

    public static String logTag = "ICON_RedPointMgr";

    public static boolean needShowRedPoint(String iconID, String ts) {
        Log.d(logTag, "Check need Show RedPoint:");
        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        String openId = record.open_id;
        // An empty open id, icon id or timestamp means no red point is shown.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(iconID) || TextUtils.isEmpty(ts)) {
            Log.e(logTag, "param is Empty !");
            return false;
        }

        String key = openId + iconID;
        String lastTs = (String) Prefs.get(key, "0");//记录上次的时间戳
        // Both strings must parse as longs, or NumberFormatException is thrown. The default "0"
        // makes any positive ts show the point the first time. Example: stored 100 and ts 150
        // gives true; ts 100 gives false.
        long lastTime = Long.parseLong(lastTs);
        long time = Long.parseLong(ts);
        boolean result = time > lastTime;
        Log.d(logTag, "iconID:" + iconID + " ts:" + ts + " needShow" + result);

        return result;
    }

    public static void updateRedPointState(String iconID, String ts) {
        Log.d(logTag, "state Update iconID:" + iconID + " ts:" + ts);

        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        String openId = record.open_id;
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(iconID) || TextUtils.isEmpty(ts)) {
            Log.e(logTag, "param is Empty !");
            return;
        }

        String key = openId + iconID;

        // Only a newer timestamp is stored, so the saved value never moves backwards.
        if (needShowRedPoint(iconID, ts)) {
            Prefs.put(key, ts);
        }

        // The feature and the bubble are switched off whether or not the stored timestamp changed.
        BelveNixUtil.setFeatureEnabled(iconID, false);
        IconBubbleHelper.showBubble(iconID, false);
    }
}
