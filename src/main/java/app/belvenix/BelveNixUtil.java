package app.belvenix;

public class BelveNixUtil {

    /**
     * 设置功能是否可用
     */
    public static void setFeatureEnabled(String featureName, boolean enabled) {
        // This reads the field directly, not through getService. It relies on an earlier manager
        // call having resolved the module.
        BelveNixManager.getInstance().service.setFeatureEnabled(featureName, enabled);
    }
}
