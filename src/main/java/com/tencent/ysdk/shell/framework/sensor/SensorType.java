package com.tencent.ysdk.shell.framework.sensor;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation class of the game activity, taken from its manifest screenOrientation.
 */
public enum SensorType {
    SENSOR, LANDSCAPE, PORTRAIT;

    /** Fixed landscape or portrait orientations map to LANDSCAPE/PORTRAIT, all others to SENSOR. */
    public static SensorType fromActivityInfo(ActivityInfo info) {
        switch (info.screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return PORTRAIT;
            default:
                return SENSOR;
        }
    }
}
