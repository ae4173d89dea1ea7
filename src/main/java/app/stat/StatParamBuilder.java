/*
 * Builds the maps of shared parameters attached to server requests and stat reports: device,
 * login, app, event, location, plugin and sequence fields. Each fill method takes a map, creates
 * one if it is null, adds its keys and returns it, so calls can be chained into one map;
 * fillCommonParams chains the device, login and app fills. Several fill steps catch their own
 * failures and report them, so a map may come back only partly filled. All callers share the
 * static state: the context, a persistent uuid and a sequence counter.
 */
package app.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.pritedor.PriteDorUserManager;
import app.user.PlatformUtils;
import app.util.AppInfoUtils;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.AppLifecycleTracker;
import com.tencent.ysdk.shell.framework.YsdkCore;
import util.UrlUtils;
import device.DeviceInfo2;
import app.device.NetworkInfo;
import login.LoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 负责构造调用服务端请求中公共参数和公共上报参数
 */
public class StatParamBuilder {
    /**
     * Fetched from YsdkCore on first use and then kept; later calls never read it again.
     */
    private static Context appContext;
    /**
     * The next value handed out by fillSequenceParams. It starts at 1 and goes back to 1 through
     * resetSequence.
     */
    private static int sequenceNum = 1;
    /**
     * Empty until the first getOrCreateUuid call loads or creates the value, which is then reused
     * without reading preferences again.
     */
    private static String cachedUuid = "";

    protected static Context getAppContext() {
        if (appContext == null) {
            appContext = YsdkCore.getInstance().getContext();
        }
        return appContext;
    }

    /**
     * Looks first in memory, then in the YSDK_STAT_CONFIG preferences, and otherwise creates a new
     * random UUID and stores it. With its four dashes removed the UUID is 32 hex characters. If
     * preferences fail, the exception is logged and the current cachedUuid, possibly empty, is
     * returned.
     */
    private static String getOrCreateUuid(Context context) {
        try {
            if (TextUtils.isEmpty(cachedUuid)) {
                SharedPreferences sp = context.getSharedPreferences("YSDK_STAT_CONFIG",
                        Context.MODE_PRIVATE);
                if (sp.contains("uuid")) {
                    cachedUuid = sp.getString("uuid", "");
                }
                // 本地没有缓存，则生成新的uuid，并缓存
                if (TextUtils.isEmpty(cachedUuid)) {
                    cachedUuid = UUID.randomUUID().toString().replace("-", "");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("uuid", cachedUuid);
                    // apply writes to disk in the background, but the value in memory is already
                    // set, so this process sees it at once.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            StatReporter.logError(null, e);
        }
        return cachedUuid;
    }


    /**
     * 公共参数
     */
    public static HashMap fillCommonParams(HashMap params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        fillDeviceParams(params);
        // The empty open id makes putLoginInfo take both the open id and the platform from the
        // current login record.
        fillLoginInfo(params, "", 0);
        fillAppParams(params);
        return params;
    }

    /**
     * 填充错误的公共参数
     */
    protected static Map fillErrorParams(int failCode, String detailMsg, int platform, String openId, Map params) {
        if (params == null)
            params = new HashMap();

        params.put("ysdkEnv", StatEnv.getEnv());
        params.put("paltform", platform + "");
        params.put("param_FailCode", failCode + "");
        params.put("detail_msg", detailMsg);
        params.put("sdk_tag", YsdkCore.getInstance().getTag());
        params.put("sdk_o_tag", YsdkCore.getInstance().getTag());
        // The timestamp here is in milliseconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Platform 2 takes the WeChat app id. Every other platform takes the QQ app id.
        params.put("appid", platform == 2 ? YsdkCore.getInstance().getWxAppId() : YsdkCore.getInstance().getQqAppId());
        // Concatenating with "" turns a null open id into the text "null".
        params.put("open_id", openId + "");

        return params;
    }

    /**
     * 填充App信息公共参数
     */
    protected static Map fillAppParams(Map params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("package_name", getAppContext().getPackageName());
        params.put("channel_id", YsdkCore.getInstance().getChannelId());
        params.put("app_name", AppInfoUtils.getAppName(getAppContext()));
        params.put("app_version", AppInfoUtils.getCurrentVersionName(getAppContext()));
        params.put("appVersionName", YsdkCore.getInstance().getAppVersionName());
        params.put("appVersionCode", String.valueOf(YsdkCore.getInstance().getAppVersionCode()));
        params.put("ysdk_extend_info", ExtendInfoHelper.getExtendInfo());
        return params;
    }

    /**
     * 填充登录信息（登录态，登录方式)
     */
    protected static Map fillLoginInfo(Map params, String openId, int platform) {
        // Failures inside putLoginInfo are logged, and any keys put before the failure stay in the
        // map.
        if (params == null) params = new HashMap();

        try {
            putLoginInfo(params, openId, platform);
        } catch (Throwable throwable) {
            StatReporter.logError(params, throwable);
        }

        return params;
    }

    /**
     * 填充上报参数
     */
    protected static Map fillEventParams(Map params, String eventCode, long eventTime, int failCode, String detailMsg,
                                         int loginPlatform, Map eventParams) {

        if (params == null) params = new HashMap();

        try {
            params.put("event_code", eventCode);
            params.put("event_time", String.valueOf(eventTime));

            // event_value 中的参数
            if (null == eventParams) eventParams = new HashMap();
            // These keys go into eventParams, not params, and a caller's eventParams map is
            // changed in place.
            eventParams.put("architecture", "");
            eventParams.put("is_64ibt", "");
            eventParams.put("cpu_model", "");
            eventParams.put("cpu_core_number", String.valueOf(DeviceInfo2.getCpuCoreNumber()));

            eventParams.put("param_FailCode", failCode + "");
            eventParams.put("detail_msg", detailMsg);
            // Same rule as fillErrorParams: platform 2 takes getWxAppId, and any other platform
            // takes getQqAppId.
            eventParams.put("appid", loginPlatform == 2 ? YsdkCore.getInstance().getWxAppId() : YsdkCore.getInstance().getQqAppId());
            eventParams.put("open_platform_id", YsdkCore.getInstance().getQqAppId());

            // App fields are added to eventParams, so they end up inside the encoded event_value
            // rather than as top-level keys.
            fillAppParams(eventParams);

            // 编码 event_value 中的参数
            String eventValue = encodeEventValue(eventParams);
            params.put("event_value", eventValue);
            params.put("event_value_format", "1");// 编码格式为 1
        } catch (Throwable throwable) {
            StatReporter.logError(params, throwable);
        }

        return params;
    }

    protected static Map fillBizParams(Map map) {
        if (null == map) {
            map = new HashMap();
        }

        map.put("biz_id", "ysdk");
        map.put("open_platform_id", YsdkCore.getInstance().getQqAppId());

        return map;
    }

    /**
     * 重置自增序列
     */
    public static void resetSequence() {
        // The next fillSequenceParams call will send sequence 1 again.
        sequenceNum = 1;
    }

    private static void putLoginInfo(Map params, String openId, int platform) {
        // A given open id keeps the given platform; an empty one replaces both from the login
        // record.
        if (TextUtils.isEmpty(openId)) {
            UserLoginRet record = LoginManager.getInstance().getLoginRecord();
            openId = record.open_id;
            platform = record.platform;
        }
        String loginType;
        // Platform 1 maps to "qq", 2 to "wx" and 7 to "guest", and any other platform is sent as
        // its number, for example 5 as "5". login_id is the open id in every case.
        switch (platform) {
            case 1:
                loginType = "qq";
                params.put("login_id", openId);
                params.put("login_type", loginType);
                break;
            case 2:
                loginType = "wx";
                params.put("login_id", openId);
                params.put("login_type", loginType);
                break;
            default:
                loginType = platform == 7 ? "guest" : String.valueOf(platform);
                params.put("login_type", loginType);
                params.put("login_id", openId);
                break;
        }
        // user_id repeats the same open id that login_id holds.
        params.put("user_id", openId);

        params.put("qimei",  StatManager.getQimei());
        params.put("qimei36", DeviceInfo2.getQimei36());
        params.put("imei", StatManager.getInstance().getImei());
        params.put("imei1", null);
        params.put("imei2", null);
        params.put("imsi1", "");
        params.put("mac", "");
        // Once stored, the uuid is read back from preferences, so it stays the same across calls
        // and later launches.
        params.put("uuid", getOrCreateUuid(getAppContext()));

        params.put("oaid", DeviceInfo2.getOaid());
        params.put("guid", null);

        params.put("country", Locale.getDefault().getCountry());
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("yyb_installed",  StatManager.isYybInstalled());
    }

    public static void putCloudBusinessPlatform(Map map) {
        String cloudBusinessPlatformId;
        if (PriteDorUserManager.getInstance().isCloudEnv()) {
            cloudBusinessPlatformId = PlatformUtils.getCloudBusinessPlatformId();
        } else {
            // Outside the cloud environment the id is the literal string "source".
            cloudBusinessPlatformId = "source";
        }
        map.put("cloudBusinessPlatformId", cloudBusinessPlatformId);
    }


    /**
     * 获取手机相关信息
     */
    protected static Map fillDeviceParams(Map params) {
        if (params == null) params = new HashMap();
        try {
            // sdk_version, sdk_o_version and ysdk_version all carry the same version name.
            params.put("sdk_version", YsdkCore.getInstance().getVersionName());
            params.put("sdk_o_version", YsdkCore.getInstance().getVersionName());

            params.put("android_id", DeviceInfo2.getAndroidId(YsdkCore.getInstance().getContext()));
            params.put("android_id_sdcard", DeviceInfo2.getAndroidIdSdCard(YsdkCore.getInstance().getContext()));
            params.put("ip", "-1");
            params.put("locale", Locale.getDefault().toString());
            params.put("network_type", NetworkInfo.getNetworkType(getAppContext()));
            params.put("wifi_bssid", "-1");

            params.put("brand", DeviceInfo2.getBrand());
            params.put("model", DeviceInfo2.getModel());
            params.put("pay_brand", DeviceInfo2.getBrand());
            params.put("pay_model", DeviceInfo2.getModel());
            params.put("resolution", DeviceInfo2.getResolution(getAppContext()));
            params.put("dpi", String.valueOf(DeviceInfo2.getDpi(getAppContext())));
            params.put("os_type", "android");
            params.put("os_version", DeviceInfo2.getOsVersion());
            params.put("ysdk_version", YsdkCore.getInstance().getVersionName());
            params.put("media_type", AppInfoUtils.getCurrentPackageName(getAppContext()));
            params.put("media_version", AppInfoUtils.getCurrentVersionName(getAppContext()));
            params.put("media_channel", YsdkCore.getInstance().getChannelId());
            params.put("session_id", AppLifecycleTracker.getSessionId());
            params.put("session_start_time", AppLifecycleTracker.getSessionStartTime());
            params.put("last_session_id", AppLifecycleTracker.getPreviousSessionId());
            params.put("sn", "");
        } catch (Throwable throwable) {
            StatReporter.logError(params, throwable);
        }
        return params;
    }

    /**
     * 构造上报参数
     */
    public static Map fillReportParams(Map reportParams) {
        if (null == reportParams) {
            reportParams = new HashMap();
        }

        try {
            // Biz fields are added first, then sequence fields, then app and session fields. Each
            // call uses up one sequence number.
            fillBizParams(reportParams);
            fillSequenceParams(reportParams);

            reportParams.put("app_name", AppInfoUtils.getAppName(getAppContext()));
            reportParams.put("media_type", AppInfoUtils.getCurrentPackageName(getAppContext()));
            reportParams.put("media_version", AppInfoUtils.getCurrentVersionName(getAppContext()));
            reportParams.put("media_channel", YsdkCore.getInstance().getChannelId());
            reportParams.put("source_channel", YsdkCore.getInstance().getApkChannelId());
            reportParams.put("source_cloud_channel", PriteDorUserManager.getInstance().getCloudChannelId());

            reportParams.put("session_id", AppLifecycleTracker.getSessionId());
            reportParams.put("session_start_time", AppLifecycleTracker.getSessionStartTime());
            reportParams.put("last_session_id", AppLifecycleTracker.getPreviousSessionId());
        } catch (Exception e) {
            // On failure the partly filled map is itself sent as a YSDK_Report_Error event, and it
            // is still returned.
            StatManager.getInstance().reportEventTimed("YSDK_Report_Error", false, -1, -1, reportParams, null, true);
        }


        return reportParams;
    }

    protected static Map fillLocationParams(Map params) {
        if (params == null) params = new HashMap();
        try {
            params.put("longitude", "-1");
            params.put("latitude", "-1");
            params.put("province", "-1");
            params.put("city", "-1");
            params.put("district", "-1");
        } catch (Throwable throwable) {
            StatReporter.logError(params, throwable);
        }
        return params;
    }

    protected static Map fillPluginParams(Map params) {
        if (params == null) params = new HashMap();
        try {
            params.put("plugin_version", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            params.put("plugin_host_version", String.valueOf(PluginManager.PLUGIN_HOST_VERSION));
        } catch (Throwable throwable) {
            StatReporter.logError(params, throwable);
        }


        return params;
    }

    /**
     * 填充公共参数
     */
    protected static Map fillSequenceParams(Map params) {
        if (null == params) {
            params = new HashMap();
        }
        String logId = UUID.randomUUID().toString().replace("-", "");
        // Post-increment: the first call sends "1" and leaves the counter at 2.
        int sequence = sequenceNum++;

        params.put("sequence", String.valueOf(sequence));
        params.put("report_type", "0");
        params.put("log_id", logId);
        params.put("log_version", YsdkCore.getInstance().getVersionName());

        return params;
    }

    /**
     * Keys and values are cast to String, so a non-String entry throws ClassCastException, which
     * fillEventParams catches and logs. position only separates the first entry from the rest so
     * that & goes between pairs and not before the first one.
     */
    private static String encodeEventValue(@NonNull Map map) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = map.entrySet().iterator();
        int position = 0;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (null != entry) {
                if (0 == position) {
                    builder.append(UrlUtils.encode((String) entry.getKey()))
                            .append("=")
                            .append(UrlUtils.encode((String) entry.getValue()));
                    ++position;
                } else {
                    builder.append("&")
                            .append(UrlUtils.encode((String) entry.getKey()))
                            .append("=")
                            .append(UrlUtils.encode((String) entry.getValue()));
                }
            }
        }

        return UrlUtils.encode(builder.toString()) + ";";
    }
}
