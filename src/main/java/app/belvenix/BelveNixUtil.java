/*
 * Static shortcut that sets a feature's enabled flag through the manager's cached service.
 */
package app.belvenix;

public class BelveNixUtil {

    /**
     * 设置功能是否可用
     */
    public static void setFeatureEnabled(String featureName, boolean enabled) {
        BelveNixManager.getInstance().getService().setFeatureEnabled(featureName, enabled);
    }
}
