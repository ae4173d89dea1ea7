package settings;

import com.tencent.ysdk.shell.framework.network.RequestManager;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import config.PullConfigRequest;
import config.PullConfigResponse;
import log.Logger2;

import org.json.JSONObject;

/**
 * The cloud settings: the "data.sdk_conf" object of "/conf/get_conf", kept in memory from the
 * last successful pull. Empty until then.
 */
public class CloudSettingsStore {
    private static final String TAG = "YSDK_CLOUD";
    private static volatile CloudSettingsStore instance;

    private volatile JSONObject sdkConf = new JSONObject();

    private CloudSettingsStore() {
    }

    public static CloudSettingsStore getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsStore.class) {
                if (instance == null) {
                    instance = new CloudSettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Pulls the settings again; source is 0 at init or refresh, 1 after a login. A failed pull
     * keeps the settings held so far.
     */
    public void apply(final int source) {
        Logger2.info(TAG, "pull cloud settings, source " + source);
        RequestManager.getInstance().send(new PullConfigRequest(new ResponseCallback<PullConfigResponse>() {
            @Override
            public void onResponse(PullConfigResponse response) {
                if (response.ret != 0 || response.getSdkConf() == null) {
                    Logger2.warn(TAG, "pull cloud settings failed, source " + source + ": " + response);
                    return;
                }
                sdkConf = response.getSdkConf();
                Logger2.info(TAG, "cloud settings, source " + source + ": " + sdkConf);
            }
        }));
    }

    /** The "YSDK_SO_MD5" setting, "" when absent. */
    public String getSoMd5() {
        return sdkConf.optString("YSDK_SO_MD5");
    }
}
