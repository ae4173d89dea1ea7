/*
 * Builds and sends the update-config request once the store's own pull has been answered. apply
 * only posts to the looper that YsdkCore returns for index 2; send then collects the app, device,
 * network, SDK and login values into an UpdateConfig. The response is only logged. State is
 * limited to the lazily created singleton.
 */
package cloudrelay;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.RequestManager;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import app.device.NetworkInfo;
import app.update.UpdateConfRequest;
import app.update.UpdateConfResponse;
import app.update.UpdateConfig;
import app.util.AppInfoUtils;
import device.DeviceInfo2;
import log.Logger2;
import login.LoginManager;
import settings.CloudSettingsStore;

/**
 * Second half of a cloud-settings pull: after the store's "/conf/get_conf", the same source
 * (0 init or refresh, 1 after a login) is passed on to "/conf/get_ysdk_update_conf" as its scene,
 * with the so md5 the store holds and the current login.
 */
public class CloudSettingsRelay {
    private static final String TAG = "YSDK_CLOUD";
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile CloudSettingsRelay instance;

    private CloudSettingsRelay() {
    }

    public static CloudSettingsRelay getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsRelay.class) {
                if (instance == null) {
                    instance = new CloudSettingsRelay();
                }
            }
        }
        return instance;
    }

    /** Runs on the request thread, after the store's pull queued before it has been answered. */
    public void apply(final int source) {
        // A new Handler is made on each call; posting places send behind the work already queued
        // on that looper.
        new Handler(YsdkCore.getInstance().getLooper(2)).post(new Runnable() {
            @Override
            public void run() {
                send(source);
            }
        });
    }

    private void send(final int source) {
        YsdkCore core = YsdkCore.getInstance();
        Context context = core.getContext();
        // The values in this record become the request's open id, platform and reg channel.
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
        UpdateConfig config = new UpdateConfig();
        config.appId = core.getQqAppId();
        // The scene is the source unchanged, for example 1 when the pull follows a login.
        config.scene = source;
        // Whatever so md5 the store holds at the moment the post runs.
        config.soMd5 = CloudSettingsStore.getInstance().getSoMd5();
        config.productModel = DeviceInfo2.getModel();
        config.os = "android";
        config.osVersion = Build.VERSION.RELEASE;
        config.sdkVersion = core.getVersionName();
        config.appVersionName = AppInfoUtils.getCurrentVersionName(context);
        // The version code of this app's own package.
        config.appVersionCode = AppInfoUtils.getVersionCode(context, context.getPackageName());
        config.apn = NetworkInfo.getApn(context);
        config.openId = loginRet.open_id;
        config.platform = loginRet.platform;
        config.channel = core.getChannelId();
        config.regChannel = loginRet.getRegChannel();
        RequestManager.getInstance().send(new UpdateConfRequest(config, new ResponseCallback<UpdateConfResponse>() {
            @Override
            public void onResponse(UpdateConfResponse response) {
                // The response is only logged here; nothing else in this class uses it.
                Logger2.info(TAG, "update conf, source " + source + ", ret " + response.ret + ", sdk_conf " + response.sdkConf);
            }
        }));
    }
}
