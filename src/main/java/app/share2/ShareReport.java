package app.share2;

import android.text.TextUtils;

import com.tencent.ysdk.module.share.impl.ShareRet;

import java.util.HashMap;
import java.util.Map;

import app.stat.StatReporter;

/**
 * Stat events of URL shares: "YSDK_Share_URL" when one is handed to its channel,
 * "YSDK_Share_URL_Result" with the channel's answer. Picture shares are reported by the icon's
 * share events instead.
 */
class ShareReport {

    /** Only a URL share carries the shared page's url. */
    static boolean isReportable(ShareRet ret) {
        return ret != null && !TextUtils.isEmpty(ret.url);
    }

    static void reportUrlShare(int code, String url, ShareRet.ShareType type, String errCode, String errMsg) {
        report("YSDK_Share_URL", code, url, type, errCode, errMsg);
    }

    static void reportResult(int code, String url, ShareRet.ShareType type, String retCode, String retMsg) {
        report("YSDK_Share_URL_Result", code, url, type, retCode, retMsg);
    }

    private static void report(String event, int code, String url, ShareRet.ShareType type, String errCode, String errMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("shareChannel", type == null ? "" : type.name());
        params.put("errCode", errCode);
        params.put("errMsg", errMsg);
        StatReporter.report(event, code, type == null ? "" : type.name(), params);
    }
}
