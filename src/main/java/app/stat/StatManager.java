/*
 * A lazily created singleton that forwards device-id lookups and event reports to the module
 * registered as "stat" in ModuleManager, provided that module implements StatService. When no such
 * module is found, reports are dropped, reportEventTimed returns false and getImei returns an
 * empty string. The two static helpers catch their own failures and fall back to an empty string
 * or "0".
 */
package app.stat;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;

import app.util.QQDownloaderPackage;
import util.StringUtils;
import device.DeviceInfo2;
import module.BaseUserModule;
import modules.ModuleManager;

import java.util.Map;

@YSDKSupportVersion("1.0.0")
public class StatManager {

    /**
     * volatile, so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile StatManager instance;
    private StatService statService;

    private StatManager() {
    }

    public static StatManager getInstance() {
        if (null == instance) {
            synchronized (StatManager.class) {
                if (null == instance) {
                    instance = new StatManager();
                }
            }
        }

        return instance;
    }

    /**
     * Caches the first StatService it finds. Until one is found, every call looks it up again, so
     * a module registered later is still picked up.
     */
    private StatService getStatService() {
        if (null != statService) {
            return statService;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseUserModule baseUserModule = moduleManager.getModule("stat");
            if (baseUserModule instanceof StatService) {
                statService = (StatService) baseUserModule;
            }
        }

        return statService;
    }

    public String getImei() {
        String imei = "";
        StatService service = getStatService();
        if (null != service) {
            imei = service.getImei();
        }
        // The service value is returned only when StringUtils.isEmpty rejects it as empty;
        // otherwise the result is an empty string.
        if (!StringUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    /**
     * @see StatService#reportEvent(String, Map, boolean)
     */
    public void reportEvent(String eventCode, Map params, boolean isImmediately) {
        StatService service = getStatService();
        if (null != service) {
            service.reportEvent(eventCode, params, isImmediately);
        }
    }

    public boolean reportEventTimed(String eventCode, boolean isSuccessful, long elapsed, long accPage, Map newValues, Map overwriteValues, boolean isImmediately) {
        boolean result = false;
        StatService service = getStatService();
        if (null != service) {
            result = service.reportEventTimed(eventCode, isSuccessful, elapsed, accPage, newValues, overwriteValues, isImmediately);
        }

        return result;
    }

    public static String getQimei() {
        String qimei = "";
        try {
            // Any exception is printed, and an empty string is returned.
            qimei = DeviceInfo2.getQimei();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qimei;
    }


    public static String isYybInstalled() {
        String str = "0";
        try {
            // Only whether the info is null matters: "1" when it is present, and "0" when it is
            // absent or when the lookup throws.
            str = (QQDownloaderPackage.getQQDownloaderInfo() == null) ? "0" : "1";
        } catch (Throwable throwable) {
            StatReporter.logError(null, throwable);
        }
        return str;
    }
}
