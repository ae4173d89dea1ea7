/*
 * Helpers that add an icon_version taken from IconManager to every icon event and hand the event
 * to StatReporter. reportEvent passes a millisecond timestamp together with an explicit login
 * platform and open id, and reportEventWithLogin fills those two from the current login record.
 * reportAsync and reportWithParams pass seconds instead, along with an event type and a window
 * type. ReportParams bundles the many arguments that reportWithParams needs.
 */
package app.icon;

import app.stat.EventType;
import app.stat.StatReporter;
import app.stat.WindowType;
import com.tencent.ysdk.module.user.UserLoginRet;
import icon.IconManager;
import login.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class IconReporter {

    public static void reportEvent(String eventCode, int failCode, String detailMsg, int loginPlatform,
                                   String openId, Map<String, String> params) {
        // A caller's map is changed in place: icon_version is added to it and overwrites any value
        // already under that key.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("icon_version", IconManager.getInstance().getVersion());
        // Milliseconds here, unlike the seconds used by reportAsync and reportWithParams.
        StatReporter.reportEvent(eventCode, failCode, detailMsg, loginPlatform, openId, params, System.currentTimeMillis(), true);
    }

    public static void reportEventWithLogin(String eventCode, int failCode, String detailMsg, Map<String, String> params) {
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRecord();
        // Platform and open id are read from the login record at call time, not when the event
        // happened.
        IconReporter.reportEvent(eventCode, failCode, detailMsg, userLoginRet.platform, userLoginRet.open_id, params);
    }

    public static void reportAsync(String eventCode, int failCode, String detailMsg, Map<String, String> eventParams,
                                   EventType eventType, String windowType) {
        // As in reportEvent, a given map is changed in place and a null one is replaced.
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        eventParams.put("icon_version", IconManager.getInstance().getVersion());
        // The timestamp is sent in whole seconds: for example 12345 ms becomes 12.
        StatReporter.reportTypedEvent(eventCode, failCode, detailMsg, eventParams, System.currentTimeMillis() / 1000L,
                true, eventType, windowType);
    }

    /**
     * ReportParams offers only setters, so any field never set reaches StatReporter as null, or as
     * 0 for failCode. A null params map is replaced on the holder itself before icon_version is
     * added.
     */
    public static void reportWithParams(ReportParams params) {
        if (params.params == null) {
            params.params = new HashMap<>();
        }
        params.params.put("icon_version", IconManager.getInstance().getVersion());
        StatReporter.reportEventFull(params.eventCode, params.failCode, params.detailMsg,
                params.params, System.currentTimeMillis() / 1000L, true, params.windowType,
                params.source, params.eventTag, params.eventType, params.extraInfo);
    }

    /**
     * A mutable holder that is filled through its setters and read directly by reportWithParams,
     * which may replace its params map.
     */
    public static class ReportParams {

        private String eventCode;
        private int failCode;
        private String detailMsg;
        private Map params;

        private WindowType windowType;
        private String source;
        private String eventTag;
        private EventType eventType;
        private String extraInfo;

        public void setFailCode(int failCode) {
            this.failCode = failCode;
        }

        public void setEventCode(String eventCode) {
            this.eventCode = eventCode;
        }

        public void setParams(Map params) {
            this.params = params;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType;
        }


        public void setWindowType(WindowType windowType) {
            this.windowType = windowType;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setEventTag(String eventTag) {
            this.eventTag = eventTag;
        }

        public void setDetailMsg(String detailMsg) {
            this.detailMsg = detailMsg;
        }
    }
}
