/*
 * Builds analytics events for the message box and sends them through StatReporter. Each event
 * carries the current login record's platform and open_id, and a message-box version is added to
 * its parameters. The public helpers fill event-specific keys and then go through reportEvent.
 */
package app.msgbox;

import com.tencent.ysdk.module.user.UserLoginRet;

import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

import msgbox.MsgBoxProxy;

import login.LoginManager;

public class MsgBoxReport {
    private static void reportVersioned(String eventCode, int failCode, String detailMsg, int platform, String openId, Map params) {
        // A null parameter map is replaced with a new one, so the version can always be added.
        if (params == null) {
            params = new HashMap();
        }
        params.put("msg_version", MsgBoxProxy.getInstance().getMsgBoxVersion());
        StatReporter.reportEvent(eventCode, failCode, detailMsg, platform, openId, params, System.currentTimeMillis(), true);
    }

    public static void reportMsgEvent(String eventCode, int failCode, String detailMsg, String msgId, String h5Url) {
        // The message id and URL are each written under two key names.
        Map hashMap = new HashMap();
        hashMap.put("pushId", msgId);
        hashMap.put("loadH5", h5Url);
        hashMap.put("msg_id", msgId);
        hashMap.put("msg_url", h5Url);
        reportEvent(eventCode, failCode, detailMsg, hashMap);
    }

    public static void reportEvent(String eventCode, int failCode, String detailMsg, Map params) {
        // Reads the login record at send time, so the event is tagged with whichever account is
        // logged in at that moment.
        UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
        reportVersioned(eventCode, failCode, detailMsg, ret.platform, ret.open_id, params);
    }

    public static void reportClickToJump(String msgId, String businessId) {
        HashMap hashMap = new HashMap();
        hashMap.put("msg_id", msgId);
        hashMap.put("business_id", businessId);
        // The two click events tag report_element as msg, and the two page events tag it as page.
        hashMap.put("report_element", "msg");
        reportEvent("YSDK_MsgBar_ClickToJump", 0, "MsgBarClickToJump", hashMap);
    }

    public static void reportClickToExit(String msgId, String businessId, int clickType) {
        HashMap hashMap = new HashMap();
        hashMap.put("msg_id", msgId);
        hashMap.put("business_id", businessId);
        hashMap.put("click_type", String.valueOf(clickType));
        hashMap.put("report_element", "msg");
        reportEvent("YSDK_MsgBar_ClickToExit", 0, "MsgBarClickToExit", hashMap);
    }

    public static void reportPageIn(String msgId, String businessId) {
        HashMap hashMap = new HashMap();
        hashMap.put("msg_id", msgId);
        hashMap.put("business_id", businessId);
        hashMap.put("report_element", "page");
        reportEvent("YSDK_MsgBar_PageIn", 0, "MsgBarPageIn", hashMap);
    }

    public static void reportPageOut(String msgId, String businessId, int stayDuration) {
        HashMap hashMap = new HashMap();
        hashMap.put("msg_id", msgId);
        hashMap.put("business_id", businessId);
        hashMap.put("stay_duration", String.valueOf(stayDuration));
        hashMap.put("report_element", "page");
        reportEvent("YSDK_MsgBar_PageOut", 0, "MsgBarPageOut", hashMap);
    }
}
