package res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YsdkCore;

/**
 * Resource ids looked up by name in the plugin's resources; 0 when there is no such resource.
 */
public class ResourceUtil {

    private static int getId(String name, String type) {
        Context context = YsdkCore.getInstance().getPluginContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewIdByName(String name) {
        return getId(name, "id");
    }

    public static int getLayoutIdByName(String name) {
        return getId(name, "layout");
    }

    public static int getStringIdByName(String name) {
        return getId(name, "string");
    }

    public static int getDrawableIdByName(String name) {
        return getId(name, "drawable");
    }
}
