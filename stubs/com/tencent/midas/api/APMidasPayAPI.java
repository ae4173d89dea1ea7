/*
 * Stand-in for the payment SDK's entry class. It is a billing service that takes no money: every
 * launchPay answers unpaid (resultCode 2, the answer a user who leaves the cashier gets), unless a
 * test's own call has set the next answer. It keeps the last request it was given, as a cashier
 * keeps the order it was shown.
 */
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI {
    private static boolean logEnabled;
    private static String env = "release";
    private static LogCallback logCallback;
    private static APMidasResponse nextAnswer;
    private static APMidasBaseRequest lastRequest;

    /** The payment SDK's log hook: the app hands in a class with a public no-argument constructor. */
    public interface LogCallback {
        void log(String tag, String msg);
    }

    public static void setLogEnable(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static void setLogCallback(Class<? extends LogCallback> callbackClass) {
        try {
            logCallback = callbackClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            logCallback = null;
        }
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        log("init offerId=" + request.offerId + " openId=" + request.openId + " env=" + env);
    }

    public static String getMidasPluginVersion() {
        return "stand-in";
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callback) {
        APMidasResponse answer;
        synchronized (APMidasPayAPI.class) {
            lastRequest = request;
            answer = nextAnswer;
            nextAnswer = null;
        }
        if (answer == null) {
            answer = new APMidasResponse();
            answer.resultCode = 2;
            answer.resultMsg = "user left the cashier";
        }
        log("launchPay " + request.getClass().getSimpleName() + " zoneId=" + request.zoneId + " -> " + answer.resultCode);
        callback.MidasPayCallBack(answer);
    }

    /** For a test only: the answer the next launchPay gives (null: unpaid again). */
    public static synchronized void answerNextPay(APMidasResponse answer) {
        nextAnswer = answer;
    }

    /** The request of the last launchPay, or null. */
    public static synchronized APMidasBaseRequest getLastRequest() {
        return lastRequest;
    }

    private static void log(String msg) {
        if (logEnabled && logCallback != null) {
            logCallback.log("MidasStandIn", msg);
        }
    }
}
