package com.tencent.ysdk.libware.file;

import com.tencent.midas.api.APMidasPayAPI;

/**
 * The payment SDK's log hook: its log lines go to the SDK's own log.
 */
public class MidasLogCallbackImpl implements APMidasPayAPI.LogCallback {

    @Override
    public void log(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
