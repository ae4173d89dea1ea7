package sandbox;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;

import app.pipe.PipeConnection;
import log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Sandbox pay: the request goes to the app store through the pipe, and the result comes back as
 * pipe event 302. One pay at a time; a new request replaces the waiting callback.
 */
public class PayCallbackHandler {
    /** Outgoing pipe event carrying a pay request (302 is its answer). */
    private static final int EVENT_PAY_REQUEST = 301;
    private static PayCallbackHandler instance;
    private IAPMidasPayCallBack callback;

    public static synchronized PayCallbackHandler getInstance() {
        if (instance == null) {
            instance = new PayCallbackHandler();
        }
        return instance;
    }

    /** Sends the request's public fields, plus the sandbox offer id and token, over the pipe. */
    public void sendPayRequest(APMidasBaseRequest request, IAPMidasPayCallBack callback) {
        Map map = new HashMap();
        try {
            for (Field field : request.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(field.getName(), field.get(request));
                }
            }
        } catch (IllegalAccessException e) {
            Logger2.logException("sandbox_pay", e);
        }
        map.put("requestType", request.getClass().getSimpleName());
        map.put("packageName", AppConfig.getPackageName());
        map.put("sandboxOfferId", AppConfig.getSandboxOfferId());
        map.put("sandboxToken", AppConfig.getSandboxToken());
        synchronized (this) {
            this.callback = callback;
        }
        Logger2.info("sandbox_pay", "sendPayRequest: " + map.get("requestType"));
        PipeConnection.getInstance().sendEvent(EVENT_PAY_REQUEST, map);
    }

    /** Pipe event 302: hands the pay result to the waiting callback. A null map gives a null response. */
    public void handle(Map data) {
        IAPMidasPayCallBack cb;
        synchronized (this) {
            cb = callback;
            callback = null;
        }
        if (cb == null) {
            Logger2.warn("sandbox_pay", "pay result without a waiting request");
            return;
        }
        APMidasResponse response = null;
        if (data != null) {
            response = new APMidasResponse();
            response.resultCode = getInt(data, "resultCode", response.resultCode);
            response.resultMsg = getString(data, "resultMsg");
            response.payChannel = getInt(data, "payChannel", response.payChannel);
            response.payState = getInt(data, "payState", response.payState);
            response.provideState = getInt(data, "provideState", response.provideState);
            response.realSaveNum = getInt(data, "realSaveNum", response.realSaveNum);
            response.extendInfo = getString(data, "extendInfo");
            response.payReserve1 = getString(data, "payReserve1");
            response.payReserve2 = getString(data, "payReserve2");
            response.payReserve3 = getString(data, "payReserve3");
        }
        cb.MidasPayCallBack(response);
    }

    private static int getInt(Map data, String key, int def) {
        Object value = data.get(key);
        return value == null ? def : Integer.parseInt(String.valueOf(value));
    }

    private static String getString(Map data, String key) {
        Object value = data.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
