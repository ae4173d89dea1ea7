/*
 * Exposes the immersive-icon API as a process-wide singleton that forwards each call to the module
 * registered under "belveNix", provided that module implements BelveNixService. getService looks
 * the module up lazily and caches it in the service field once found. BelveNixUtil reaches the
 * same cached service through the package-private getService.
 */
package app.belvenix;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

import modules.BaseModule;
import modules.ModuleManager;

/**
 * Facade over the "belveNix" module. Without that module every call does nothing, and
 * getIconVersion returns "".
 */
@YSDKSupportVersion("1.3.2")
public class BelveNixManager implements IImmersiveIconApi {

    /**
     * Volatile so a thread that reads a non-null instance outside the lock also sees the fully
     * constructed object.
     */
    private static volatile BelveNixManager instance;
    protected BelveNixService service = null;

    private BelveNixManager() {
    }

    public static BelveNixManager getInstance() {
        if (instance == null) {
            synchronized (BelveNixManager.class) {
                // Checked again under the lock so two threads that both saw null still create only
                // one instance.
                if (instance == null) {
                    instance = new BelveNixManager();
                }
            }
        }

        return instance;
    }

    /**
     * A failed lookup leaves service null, so the next call searches the module manager again and
     * picks up a module registered later; once set, the field is not cleared in this class.
     */
    BelveNixService getService() {
        if (null != service) {
            return service;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (null != moduleManager) {
            BaseModule module = moduleManager.getModule("belveNix");
            // The instanceof test also rejects null, so a missing module and a module of another
            // type both leave service null.
            if (module instanceof BelveNixService) {
                service = (BelveNixService) module;
            }
        }

        return service;
    }

    @Override
    public String getIconVersion() {
        BelveNixService belveNixService = getService();
        if (null != belveNixService) {
            return belveNixService.getIconVersion();
        }
        return "";

    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        BelveNixService belveNixService = getService();
        if (null != belveNixService) {
            belveNixService.regOnStateChangeListener(listener);
        }

    }

    @Override
    public void performFeature(String featureName) {
        BelveNixService belveNixService = getService();
        if (null != belveNixService) {
            belveNixService.performFeature(featureName);
        }
    }

    /**
     * This overload maps onto performFeatureWithArgs, the service's differently named method,
     * passing the name and map unchanged.
     */
    @Override
    public void performFeature(String featureName, HashMap featureInputDict) {
        BelveNixService belveNixService = getService();
        if (null != belveNixService) {
            belveNixService.performFeatureWithArgs(featureName, featureInputDict);
        }
    }

}
