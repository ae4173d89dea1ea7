package app.msgbox;

import com.tencent.ysdk.module.user.UserLoginRet;

import app.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

import msgbox.MsgBoxProxy;

import login.LoginManager;

public class MsgBoxReport {
    private static void reportVersioned(String eventCode, int maybeZero, String reserved1, int platform, String openId, Map params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("msg_version", MsgBoxProxy.getInstance().getMsgBoxVersion());
        StatReporter.reportEvent(eventCode, maybeZero, reserved1, platform, openId, params, System.currentTimeMillis(), true);
    }

    public static void reportMsgEvent(String eventCode, int maybeZero, String reserved1, String msgId, String builderCode) {
        Map hashMap = new HashMap();
        hashMap.put("pushId", msgId);
        hashMap.put("loadH5", builderCode);
        hashMap.put("msg_id", msgId);
        hashMap.put("msg_url", builderCode);
        reportEvent(eventCode, maybeZero, reserved1, hashMap);
    }

    public static void reportEvent(String eventCode, int maybeZero, String reserved1, Map params) {
        UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
        reportVersioned(eventCode, maybeZero, reserved1, ret.platform, ret.open_id, params);
    }

    public static void reportClickToJump(String msgId, String businessId) {
        HashMap hashMap = new HashMap();
        hashMap.put("msg_id", msgId);
        hashMap.put("business_id", businessId);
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
