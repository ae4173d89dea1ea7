/*
 * Builds the signed, partly encrypted request body for a server call and turns the raw HTTP
 * outcome into a subclass onSuccess or onFailure call plus a stat event. A subclass supplies a
 * path and getRequestUrl, and implements onSuccess and onFailure. getRequestBody joins
 * getDefaultParams, sent as plain fields and signed with a fresh timestamp, with getExtParams, the
 * device and network data, which is encrypted using that same timestamp as key. The shared
 * callback parses the JSON reply, and onHttpRequestFinished reports the path, status, error code
 * and a duration measured from startTimeMillis, which this class never assigns itself. domain and
 * originHostName are static, so every subclass shares the server URL read on first use.
 */
package com.tencent.ysdk.shell.framework.network;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import app.pritedor.PriteDorUserManager;
import app.stat.StatReporter;
import app.util.AppInfoUtils;
import app.util.QQDownloaderPackage;
import zennorio.login.CgInfo;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.crypto.ParamEncryptor;
import com.tencent.ysdk.shell.framework.network.crypto.SignatureGenerator;

import device.DeviceInfo2;
import app.device.NetworkInfo;
import log.Logger2;
import util.JsonResponse;
import util.StringUtils;
import util.UrlUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * HTTP请求基类
 *
 */
public abstract class BaseRequest {

    public byte[] postData = null;

    //请求参数集合，基类不做使用，子类在构造请求内容时可选用
    public HashMap params = new HashMap();

    /**
     * Shared by all subclasses: after the first getDomain call it holds the configured server URL,
     * while host resolution still runs on each call.
     */
    protected static String domain = "";

    /**
     * Server URL with its http or https scheme stripped, cached by getOriginHostName for every
     * request.
     */
    protected static String originHostName = "";

    /**
     * Appended to the resolved domain by getUrl and reported as the "path" stat field; the
     * constructor turns null into "".
     */
    protected String path = "";

    /**
     * Epoch milliseconds at request start; both duration_time in the success JSON and the
     * requestCost stat are computed from it.
     */
    protected long startTimeMillis = 0;

    /**
     * When false, getExtParams leaves out imei, qimei and imei2; qimei36 is sent either way.
     */
    protected boolean imeiEnabled = true;

    /**
     * Handed to the HTTP layer; a reply or error normally leads to one onSuccess or onFailure call
     * on the enclosing request, then one ysdkHttpRequest stat event.
     */
    public HttpCallback callback = new HttpCallback() {
        @Override
        public void onHttpServerResponse(int statusCode, String responseBody) {
            try {
                int errorCode;

                // An empty body fails with 100103, and the stat event reports the same code.
                if (StringUtils.isEmpty(responseBody)) {
                    Logger2.debug("YSDK_REQUEST", "responseBody is null");
                    errorCode = 100103;
                    BaseRequest.this.onFailure(errorCode, "responseBody is null");
                    onHttpRequestFinished(statusCode, 0, "responseBody is null", errorCode);
                    return;
                }

                try {
                    JsonResponse jsonResponse = new JsonResponse(responseBody);
                    // A JSONException from parsing or from these lookups lands in the catch below
                    // as failure 100104, with the raw body as message.
                    int ret = jsonResponse.getInt("ret");
                    // errcode, when present, replaces ret only for the stat errorCode; onSuccess
                    // still gets ret. Example: {"ret":0,"errcode":5} reports errorCode 5 and calls
                    // onSuccess(0, ...).
                    if (jsonResponse.has("errcode")) {
                        errorCode = jsonResponse.getInt("errcode");
                    } else {
                        errorCode = ret;
                    }

                    long durationMillis = System.currentTimeMillis() - startTimeMillis;
                    // The elapsed time is put into the response object so onSuccess can read it
                    // under duration_time.
                    jsonResponse.put("duration_time", durationMillis);
                    BaseRequest.this.onSuccess(ret, jsonResponse);
                } catch (JSONException e) {
                    errorCode = 100104;
                    BaseRequest.this.onFailure(errorCode, responseBody);
                }
                // Reached after both the parsed path and the 100104 path, with ret 0 in the stat
                // event either way.
                onHttpRequestFinished(statusCode, 0, "http request success", errorCode);
            } catch (Exception e) {
                // Exceptions thrown by the subclass callbacks also stop here; if one comes before
                // the stat call, no stat event is sent.
                StatReporter.logError(null, e);
                Logger2.error("YSDK_REQUEST", e);
            }
        }

        @Override
        public void onHttpError(int statusCode, String errorMessage) {
            int errorCode = 100000;
            // Example: status 404 maps to 100102, while status 0 or 300 keeps the generic 100000.
            if (statusCode != 0 && statusCode > 300) {
                errorCode = 100102;
            }
            // The status code is appended so the subclass sees it in the message, e.g. "timeout
            // statusCode=0".
            errorMessage = errorMessage + " statusCode=" + statusCode;
            BaseRequest.this.onFailure(errorCode, errorMessage);
            onHttpRequestFinished(statusCode, -1, "http request failed", errorCode);
        }

        // http请求结束统计
        public void onHttpRequestFinished(int statusCode, int ret, String msg, int errorCode) {
            // ret is 0 for any server reply, parsed or not, and -1 for an HTTP error; every ext
            // value is sent as a string.
            long costDuration = System.currentTimeMillis() - startTimeMillis;
            Map<String, String> extParams = new HashMap<>();
            extParams.put("path", path);
            extParams.put("requestCost", String.valueOf(costDuration));
            extParams.put("statusCode", String.valueOf(statusCode));
            extParams.put("errorCode", String.valueOf(errorCode));
            StatReporter.reportEvent("ysdkHttpRequest", ret, msg, extParams, startTimeMillis, true);
        }
    };

    /**
     * A null or empty path is stored as "" so getUrl and the stat map never see null.
     */
    protected BaseRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.info("YSDK_REQUEST", "path is null");
            this.path = "";
        } else {
            this.path = path;
        }
    }

    /**
     * 子类可以根据需要重写该方法，如需要自己处理httpurlconnection
     *
     * @param urlConnection httpurlconnection对象
     */
    public void onHttpRequestStart(HttpURLConnection urlConnection) {

    }

    /**
     * 子类实现该方法做数据处理，基类不处理
     *
     * @param httpResponse json数据对象
     */
    protected abstract void onSuccess(int ret, JsonResponse httpResponse);

    /**
     * 子类实现该方法做数据处理，基类不处理
     *
     * @param errorCode 错误码
     * @param msg       异常原因
     */
    protected abstract void onFailure(int errorCode, String msg);

    /**
     * No separator is added between domain and path; with no server URL configured the result is
     * the path alone.
     */
    protected String getUrl() {
        return getDomain() + path;
    }

    /**
     * The body is the plain default params, then '&', then the encrypted ext params. Example:
     * "&timestamp=1700000000000&appid=...&sk=default&sf=<cipher>". joinParams prefixes every pair,
     * so the body begins with '&'.
     */
    protected String getRequestBody(ePlatform platform, String openId, Map otherParams) {
        // Built first so its timestamp can be reused as the encryption key for the ext params,
        // tying signature and cipher to one time value.
        Map defaultParams = getDefaultParams(platform, openId);
        Map extParams = getExtParams(otherParams);
        String result = joinParams(defaultParams);
        String timestamp = (String) defaultParams.get("timestamp");
        result = result + '&' + getEncryptedParams(timestamp, extParams);
        return result;
    }

    /*
     *  构造请求的body参数串
     */
    protected String getRequestBody(ePlatform platform, String openId) {
        // Same body without caller params; the device and network fields are still added and
        // encrypted.
        return getRequestBody(platform, openId, null);
    }

    protected Map getDefaultParams(ePlatform platform, String openId) {
        Map ret = new HashMap();
        // Any platform besides QQ and WX uses the QQ appid and signature, yet loginplatform below
        // still reports the original platform.
        ePlatform reformatedPlatform = (ePlatform.QQ == platform || ePlatform.WX == platform) ? platform : ePlatform.QQ;
        // This one timestamp feeds the timestamp field, the signature and, through getRequestBody,
        // the encryption key.
        String timestamp = String.valueOf(System.currentTimeMillis());
        ret.put("timestamp", timestamp);
        ret.put("appid", getAppId(reformatedPlatform));
        String sign;
        // A signing failure leaves sig empty and the request still goes out. The getAppId call
        // just above sits outside this try, so a bad appid propagates to the caller.
        try {
            sign = SignatureGenerator.generate(timestamp, getAppId(reformatedPlatform), openId,
                    YsdkCore.getInstance().getVersionName());
        } catch (Exception e) {
            sign = "";
            StatReporter.logError(null, e);
            Logger2.error("YSDK_REQUEST", e);
        }

        ret.put("sig", sign);
        ret.put("version", UrlUtils.encode(YsdkCore.getInstance().getVersionName()));
        ret.put("openid", UrlUtils.encode(openId));
        ret.put("loginplatform", platform.val());
        // An Integer here; joinParams writes it through its toString.
        ret.put("pay_os", Build.VERSION.SDK_INT);
        ret.put("ysdk_plugin_version", UrlUtils.encode(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion())));
        ret.put("is_cloud_env", PriteDorUserManager.getInstance().isCloudEnv() ? 1 : 0);
        CgInfo cgInfo = PriteDorUserManager.getInstance().getCgLoginInfo();
        if (cgInfo.getYybInfo() != null && !TextUtils.isEmpty(cgInfo.getYybInfo().getEmpty())) {
            ret.put("yyb_guid", cgInfo.getYybInfo().getEmpty());
        }
        ret.put("source_channel", UrlUtils.encode(YsdkCore.getInstance().getApkChannelId()));
        String yybInstall = "yyb_install";
        String yybVersionName = "yyb_vername";
        String yybVersionCode = "yyb_vercode";
        String yybApp = "yyb_app";
        // Any failure while reading the downloader package, including the label lookup, sets
        // yyb_install=0; version fields already put before the failure stay in the map.
        try {
            PackageInfo packageInfo = QQDownloaderPackage.getQQDownloaderInfo();
            if (packageInfo != null) {
                ret.put(yybInstall, UrlUtils.encode(String.valueOf(1)));
                ret.put(yybVersionName, UrlUtils.encode(String.valueOf(packageInfo.versionName)));
                ret.put(yybVersionCode, UrlUtils.encode(String.valueOf(packageInfo.versionCode)));
                ret.put(yybApp, UrlUtils.encode(String.valueOf(packageInfo.applicationInfo.loadLabel(
                        YsdkCore.getInstance().getContext().getPackageManager()))));
            } else {
                ret.put(yybInstall, UrlUtils.encode(String.valueOf(0)));
            }
            ret.put("anti_hope_switch", YsdkCore.getInstance().getZenvaRioSwitch());
        } catch (Exception e) {
            ret.put(yybInstall, UrlUtils.encode(String.valueOf(0)));
            Logger2.debug("YSDK_REQUEST", "get YYBInstallInfo err");
        }

        // Each value is URL-encoded here because joinParams concatenates values without escaping
        // them.
        ret.put("app_name", UrlUtils.encode(AppInfoUtils.getAppName(YsdkCore.getInstance().getContext())));
        ret.put("app_version", UrlUtils.encode(AppInfoUtils.getCurrentVersionName(YsdkCore.getInstance().getContext())));
        ret.put("qq_appid", UrlUtils.encode(YsdkCore.getInstance().getQqAppId()));
        ret.put("wx_appid", UrlUtils.encode(YsdkCore.getInstance().getWxAppId()));
        ret.put("offerid", UrlUtils.encode(YsdkCore.getInstance().getOfferId()));
        ret.put("channel_id", UrlUtils.encode(YsdkCore.getInstance().getChannelId()));
        ret.put("orientation", UrlUtils.encode(String.valueOf(DeviceInfo2.getOrientation(YsdkCore.getInstance().getContext()))));
        ret.put("resolution", UrlUtils.encode(DeviceInfo2.getResolution(YsdkCore.getInstance().getContext())));
        ret.put("anti_hope_switch", YsdkCore.getInstance().getZenvaRioSwitch());
        return ret;
    }

    /*
     * 子类可按需增减参数
     */
    protected Map getExtParams(Map otherParams) {
        // Caller params go in first, so the fixed keys below overwrite a caller entry with the
        // same name, such as "apn".
        Map ret = new HashMap();
        if (otherParams != null && otherParams.isEmpty() == false) {
            ret.putAll(otherParams);
        }

        if (!TextUtils.isEmpty(DeviceInfo2.getBrand())) {
            ret.put("pay_brand", UrlUtils.encode(DeviceInfo2.getBrand()));
        }

        if (!TextUtils.isEmpty(DeviceInfo2.getModel())) {
            ret.put("pay_model", UrlUtils.encode(DeviceInfo2.getModel()));
        }

        if (imeiEnabled) {
            //imei传空值
            ret.put("imei", UrlUtils.encode(""));

            // 获取Qimei值
            ret.put("qimei", UrlUtils.encode(DeviceInfo2.getQimei()));

            //imei2
            ret.put("imei2", UrlUtils.encode(DeviceInfo2.getImei2(YsdkCore.getInstance().getContext())));
        }

        // 获取Qimei36值
        ret.put("qimei36", UrlUtils.encode(DeviceInfo2.getQimei36()));

        //运营商
        ret.put("operator", UrlUtils.encode(NetworkInfo.getOperator(YsdkCore.getInstance().getContext())));

        //apn
        ret.put("apn", UrlUtils.encode(NetworkInfo.getApn(YsdkCore.getInstance().getContext())));

        // Device fields are URL-encoded above; caller-supplied values go in as given.
        return ret;
    }

    /**
     * A bad appid throws a RuntimeException that aborts the body build. A WX id must start with
     * "wx"; a QQ id must parse as a positive long, and a non-numeric one throws
     * NumberFormatException.
     */
    private String getAppId(ePlatform platform) {
        String ret;
        if (platform.val() == ePlatform.WX.val()) {
            ret = YsdkCore.getInstance().getWxAppId();
            if (TextUtils.isEmpty(ret) || !ret.startsWith("wx")) {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
        } else {
            ret = YsdkCore.getInstance().getQqAppId();
            if (TextUtils.isEmpty(ret) || Long.parseLong(ret) <= 0) {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }
        return ret;
    }

    /**
     * Each entry gets a leading '&' and its value unescaped; order follows the HashMap and is not
     * fixed. Example: {a=1, b=x} gives "&a=1&b=x" or "&b=x&a=1".
     */
    private String joinParams(Map maps) {

        StringBuilder sb = new StringBuilder();
        for (Object object : maps.entrySet()) {
            Map.Entry next = (Map.Entry) object;
            sb.append("&");
            sb.append(next.getKey());
            sb.append("=");
            sb.append(next.getValue());
        }

        return sb.toString();
    }

    /**
     * Joins entries the same way as joinParams, then encrypts them keyed by the timestamp; a null
     * or empty map yields "" with no sk or sf fields.
     */
    protected String getEncryptedParams(String timestamp, Map otherParams) {
        StringBuilder paramsStr = new StringBuilder();

        if (otherParams != null && otherParams.isEmpty() == false) {
            for (Object next : otherParams.entrySet()) {
                Map.Entry entry = (Map.Entry) next;
                paramsStr.append("&");
                paramsStr.append(entry.getKey());
                paramsStr.append("=");
                paramsStr.append(entry.getValue());
            }
            return "sk=default&sf=" + encrypt(timestamp, paramsStr.toString());
        } else {
            return "";
        }
    }

    /**
     * The leading '&' is dropped so the cipher covers "k=v&k2=v2"; an empty remainder returns ""
     * without calling the encryptor.
     */
    private String encrypt(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else {
            if (value.startsWith("&")) { //去掉开头的&
                value = value.substring(1);
            }
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            return ParamEncryptor.getInstance().encrypt(key, value);
        }
    }

    /**
     * The first call copies the configured server URL into the static domain and later calls reuse
     * it; an empty config stays empty and is read again next time. Resolution runs on every call,
     * so its result is not cached here.
     */
    private String getDomain() {
        if (StringUtils.isEmpty(domain)) {
            String serverUrl = YsdkCore.getInstance().getServerUrl();
            domain = serverUrl;
            if (StringUtils.isEmpty(serverUrl)) {
                Logger2.debug("YSDK_REQUEST", "Domain is not found in config file");
                return "";
            }
            return HostResolver.getInstance().resolve(domain);
        } else {
            return HostResolver.getInstance().resolve(domain);
        }
    }

    public String getOriginHostName() {
        if (StringUtils.isEmpty(originHostName)) {
            String originHostName = YsdkCore.getInstance().getServerUrl();
            originHostName = originHostName.replace("https://", "");
            originHostName = originHostName.replace("http://", "");
            if (StringUtils.isEmpty(originHostName)) {
                Logger2.debug("YSDK_REQUEST", "OriginHostName is not found in config file");
                return "";
            }
            BaseRequest.originHostName = originHostName;
            Logger2.debug("YSDK_REQUEST", "OriginHostName=" + originHostName);
            return originHostName;
        } else {
            return originHostName;
        }
    }

    protected abstract String getRequestUrl();
}
