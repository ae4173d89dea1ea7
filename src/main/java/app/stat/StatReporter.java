/*
 * Assembles stat events and queues them with StatManager. Every public report method except
 * logError ends in reportWithType, which copies the caller's params and fills a top-level map
 * through a fixed sequence of StatParamBuilder calls. The wrappers differ only in what they fix
 * beforehand: the event code, the time, realTime, or extra keys added to a copy of params. Any
 * Throwable inside reportWithType goes to logError, which builds a smaller event by itself and
 * swallows its own failures.
 */
package app.stat;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import log.Logger2;
import login.LoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds stat events with StatParamBuilder and hands them to the "stat" module through
 * StatManager. Variants without platform/openId take them from the current login record.
 */
public class StatReporter {
    private static final String TAG = "YSDK_STAT";
    private static final String ERROR_EVENT = "YSDK_Report_Exception";

    /**
     * The core call. The caller's params (copied, values as text) plus event_type and extra_info
     * go into the encoded event_value; everything else is top-level.
     */
    public static void reportWithType(String eventCode, int failCode, String detailMsg, int platform, String openId,
                                      Map params, long time, boolean realTime, EventType eventType, String extraInfo) {
        try {
            // Normalised once, so the debug log, fillErrorParams and fillEventParams all see ""
            // rather than null.
            if (detailMsg == null) {
                detailMsg = "";
            }
            // A fresh map: adding event_type or extra_info never changes the caller's map, and a
            // null params gives an empty map.
            Map eventParams = copyOf(params);
            if (eventType != null) {
                eventParams.put("event_type", eventType.getValue());
            }
            // isEmpty is true for null and "", so the wrappers that pass "" add no extra_info key
            // at all.
            if (!TextUtils.isEmpty(extraInfo)) {
                eventParams.put("extra_info", extraInfo);
            }
            // With a null target, the map that fillErrorParams returns becomes the top-level
            // event, and each later fill adds to it; fillEventParams runs last, with the code,
            // time and prepared eventParams.
            Map event = StatParamBuilder.fillErrorParams(failCode, detailMsg, platform, openId, null);
            StatParamBuilder.fillDeviceParams(event);
            StatParamBuilder.fillLoginInfo(event, openId, platform);
            StatParamBuilder.fillLocationParams(event);
            StatParamBuilder.fillPluginParams(event);
            StatParamBuilder.fillReportParams(event);
            StatParamBuilder.putCloudBusinessPlatform(event);
            StatParamBuilder.fillEventParams(event, eventCode, time, failCode, detailMsg, platform, eventParams);
            Logger2.debug(TAG, "report " + eventCode + " failCode=" + failCode + " detail=" + detailMsg);
            StatManager.getInstance().reportEvent(eventCode, event, realTime);
        } catch (Throwable t) {
            // The caller's original params go in as the attachment; logError makes its own copy of
            // them.
            logError(params, t);
        }
    }

    public static void reportEvent(String eventCode, int failCode, String detailMsg, int platform, String openId,
                                   Map params, long time, boolean realTime) {
        // A null eventType and an empty extraInfo, so neither event_type nor extra_info is added.
        reportWithType(eventCode, failCode, detailMsg, platform, openId, params, time, realTime, null, "");
    }

    public static void reportEvent(String eventCode, int failCode, String detailMsg, Map params, long time,
                                   boolean realTime) {
        reportTypedEvent(eventCode, failCode, detailMsg, params, time, realTime, null, "");
    }

    public static void reportTypedEvent(String eventCode, int failCode, String detailMsg, Map params, long time,
                                        boolean realTime, EventType eventType, String extraInfo) {
        // Read before reportWithType's try block, so a failure here reaches the caller rather than
        // logError.
        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        reportWithType(eventCode, failCode, detailMsg, record.platform, record.open_id, params, time, realTime,
                eventType, extraInfo);
    }

    public static void reportEventFull(String eventCode, int failCode, String detailMsg, Map params, long time,
                                       boolean realTime, WindowType windowType, String source, String eventTag,
                                       EventType eventType, String extraInfo) {
        // Copied here, then copied again inside reportWithType; the caller's map stays unchanged.
        Map eventParams = copyOf(params);
        if (windowType != null) {
            eventParams.put("window_type", windowType.getValue());
        }
        // source and event_tag are always present, as "" when null, while window_type is added
        // only when one is given.
        eventParams.put("source", source == null ? "" : source);
        eventParams.put("event_tag", eventTag == null ? "" : eventTag);
        reportTypedEvent(eventCode, failCode, detailMsg, eventParams, time, realTime, eventType, extraInfo);
    }

    /**
     * Reported now, in real time, for the logged-in user.
     */
    public static void report(String eventCode, int failCode, String detailMsg, Map params) {
        reportEvent(eventCode, failCode, detailMsg, params, System.currentTimeMillis(), true);
    }

    /**
     * Like report, with the device params also inside event_value.
     */
    public static void reportApiEventWithDeviceInfo(String eventCode, int failCode, String detailMsg, Map params) {
        Map eventParams = StatParamBuilder.fillDeviceParams(copyOf(params));
        reportEvent(eventCode, failCode, detailMsg, eventParams, System.currentTimeMillis(), true);
    }

    public static void reportSuccess(int flag, String msg, int platform, String openId, Map params, long time,
                                     boolean realTime, EventType eventType, String extraInfo) {
        reportWithType("YSDK_User_Login_Success", flag, msg, platform, openId, params, time, realTime, eventType,
                extraInfo);
    }

    public static void reportFailure(int flag, String msg, int platform, String openId, Map params, long time,
                                     boolean realTime, EventType eventType, String extraInfo) {
        reportWithType("YSDK_User_Login_Fail", flag, msg, platform, openId, params, time, realTime, eventType,
                extraInfo);
    }

    /**
     * One call for both outcomes: ret 0 is a success.
     */
    public static void reportLoginResult(int ret, String msg, int platform, String openId, Map params, long time,
                                         boolean realTime, EventType eventType, String extraInfo) {
        // For example, ret 0 sends "YSDK_User_Login_Success" with failCode 0, and ret 1001 sends
        // "YSDK_User_Login_Fail" with failCode 1001.
        if (ret == 0) {
            reportSuccess(ret, msg, platform, openId, params, time, realTime, eventType, extraInfo);
        } else {
            reportFailure(ret, msg, platform, openId, params, time, realTime, eventType, extraInfo);
        }
    }

    public static void reportPayResult(PayRet ret) {
        // Both numbers are stored as text, to match the string values that copyOf produces.
        Map params = new HashMap();
        params.put("ret", String.valueOf(ret.ret));
        params.put("payState", String.valueOf(ret.payState));
        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        // The platform comes from the pay result, but the open id comes from the login record;
        // flag becomes the failCode and msg the detail.
        reportEvent("YSDK_Pay_Result", ret.flag, ret.msg, ret.platform, record.open_id, params,
                System.currentTimeMillis(), true);
    }

    public static void reportPayOutcome(int flag, String msg, Map params, long time, EventType eventType,
                                        String extraInfo) {
        reportTypedEvent("YSDK_Pay_Result", flag, msg, params, time, true, eventType, extraInfo);
    }

    public static void reportRecharge(int retCode, String retMsg, Map params, long time, EventType eventType,
                                      String originalErrorMsg) {
        // originalErrorMsg becomes extra_info, and only when it is non-empty.
        reportTypedEvent("YSDK_Pay_Recharge", retCode, retMsg, params, time, true, eventType, originalErrorMsg);
    }

    public static void reportBuy(int retCode, String retMsg, Map params, long time, EventType eventType,
                                 String originalErrorMsg) {
        reportTypedEvent("YSDK_Pay_BuyGoods", retCode, retMsg, params, time, true, eventType, originalErrorMsg);
    }

    /**
     * The error sink. It logs, then queues a flat "YSDK_Report_Exception" event (attach, exception
     * text and stack). It uses no StatParamBuilder step that reports its own errors here, and it
     * never throws.
     */
    public static void logError(Map attach, Throwable t) {
        Logger2.logException(TAG, t);
        try {
            // A null attach gives an empty map; String.valueOf(t) gives the exception's class name
            // and message.
            Map event = copyOf(attach);
            event.put("exception", String.valueOf(t));
            event.put("stack", Log.getStackTraceString(t));
            UserLoginRet record = LoginManager.getInstance().getLoginRecord();
            // Unlike in reportWithType, the event map is passed as the target here, so the error
            // fields go into this flat map, with failCode -1.
            StatParamBuilder.fillErrorParams(-1, String.valueOf(t), record.platform, record.open_id, event);
            StatParamBuilder.fillBizParams(event);
            StatParamBuilder.fillSequenceParams(event);
            // Set by hand because no fillEventParams step runs here; the time is the moment of the
            // error, not the failed event's own time.
            event.put("event_code", ERROR_EVENT);
            event.put("event_time", String.valueOf(System.currentTimeMillis()));
            // Not real time: the error event is queued along with ordinary events.
            StatManager.getInstance().reportEvent(ERROR_EVENT, event, false);
        } catch (Throwable e) {
            Logger2.error(TAG, "logError failed: " + e);
        }
    }

    /**
     * A new map with text keys and values (null values become ""), so the caller's map is untouched
     * and event_value can be encoded.
     */
    private static Map copyOf(Map params) {
        // Always a new map, even for empty input, so callers may add keys to it freely.
        Map copy = new HashMap();
        if (params == null) {
            return copy;
        }
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            // For example, {count=3, name=null} becomes {"count"="3", "name"=""}; a null key
            // becomes the text "null".
            copy.put(String.valueOf(entry.getKey()), value == null ? "" : String.valueOf(value));
        }
        return copy;
    }
}
