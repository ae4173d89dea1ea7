/*
 * Stand-in for the X5 web-view SDK's entry class. There is no X5 core here: settings are ignored
 * and initialisation reports at once that the system web view is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class QbSdk {

    /** Callbacks of initX5Environment. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        /** true would mean the X5 core is in use; the stand-in always answers false. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void setCoreMinVersion(int version) {
    }

    public static void setUserID(Context context, Bundle info) {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
