package module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.List;

import log.Logger2;

/**
 * Shared helpers of the manifest self-checks. Each check logs what is wrong under YSDK_CHECK and
 * answers whether the declaration is right.
 */
public abstract class ManifestCheckBase {
    private static final String TAG = "YSDK_CHECK";

    protected static void logCheckError(String error) {
        Logger2.error(TAG, error);
    }

    /** True when the intent resolves to the given activity of this app; the caller reports a miss. */
    protected static boolean checkIntentFilter(Intent intent, String activityClass) {
        PackageManager pm = YsdkCore.getInstance().getContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo != null && activityClass.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean checkExported(ActivityInfo info, String activityClass) {
        if (!info.exported) {
            logCheckError("AndroidMainfest: the exported of " + activityClass + " must be true");
            return false;
        }
        return true;
    }

    protected static boolean checkSingleTask(ActivityInfo info, String activityClass) {
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            logCheckError("AndroidMainfest: the launchMode of " + activityClass + " must be singleTask");
            return false;
        }
        return true;
    }

    /** True when the declaration found is the activity asked for. */
    protected static boolean checkActivityRegistered(ActivityInfo info, String activityClass) {
        if (info == null || !activityClass.equals(info.name)) {
            logCheckError("AndroidMainfest: activity: " + activityClass + " has not been declared in AndroidMainfest.xml !");
            return false;
        }
        return true;
    }

    /** An activity without a theme of its own runs with the application's theme. */
    protected static void applyActivityDefaults(ActivityInfo info, String activityClass) {
        if (info.theme == 0 && info.applicationInfo != null) {
            info.theme = info.applicationInfo.theme;
        }
    }

    /** The activity must handle rotation, keyboard and screen-size changes itself. */
    protected static boolean checkActivityAttributes(ActivityInfo info, String activityClass) {
        int needed = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN
                | ActivityInfo.CONFIG_SCREEN_SIZE;
        if ((info.configChanges & needed) != needed) {
            logCheckError("AndroidMainfest: the configChanges of " + activityClass
                    + " must contain orientation|keyboardHidden|screenSize");
            return false;
        }
        return true;
    }
}
