/*
 * Reads the running app's channel id, version name, version code and sensor type once, in
 * loadChannelInfo, and keeps them in a process-wide singleton for the getters. Until
 * loadChannelInfo runs, the getters return the field defaults: "00000000", "", 0 and
 * SensorType.SENSOR. getChannelId chooses between a cloud channel id and the APK channel: the
 * cloud id is used only when both the host and PriteDorUserManager report cloud.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.e.ChannelReader;
import com.tencent.ysdk.shell.framework.util.PackageInfoUtil;
import com.tencent.ysdk.shell.framework.sensor.SensorType;

import app.pritedor.PriteDorUserManager;
import host.HostResolver;
import log.Logger2;
import app.util.AppInfoUtils;

import java.io.IOException;

public class ChannelManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile ChannelManager instance;

    private String channelId = "00000000";
    private String apkChannelId = "00000000";
    private String appVersionName = "";
    private int appVersionCode = 0;
    private SensorType sensorType = SensorType.SENSOR;

    private ChannelManager() {
    }

    /**
     * A non-empty id read from the APK is also stored in apkChannelId before it is returned. On an
     * IOException or an empty result, the method returns the default "00000000" and does not touch
     * apkChannelId.
     */
    private String readChannelIdFromApk(Activity act) {
        String apkPath = act.getPackageCodePath();
        try {
            String comment = ChannelReader.getChannelId(apkPath);
            Logger2.debug("Comment: " + comment);
            if (!TextUtils.isEmpty(comment)) {
                apkChannelId = comment;
                return comment;
            }
        } catch (IOException e) {
            Logger2.error("Read apk file for channelId Error");
        }
        return "00000000";
    }

    private boolean isCloudEnabled() {
        // Both checks must pass; because of the short-circuit, PriteDorUserManager is not
        // consulted when the host lacks cloud support.
        return HostResolver.getInstance().isCloudSupported() && PriteDorUserManager.getInstance().isCloudEnv();
    }

    private void initChannelId(Activity activity) {
        // channelId and apkChannelId get the same value here, so the default "00000000" also
        // replaces any earlier apkChannelId.
        String channelId = readChannelIdFromApk(activity);
        this.channelId = channelId;
        this.apkChannelId = channelId;
    }

    /**
     * The app's versionCode for its package; readAppVersionName below reads the versionName.
     */
    private int readAppVersionCode(Activity activity) {
        return AppInfoUtils.getVersionCode(activity, PackageInfoUtil.getPackageName(activity));
    }

    private String readAppVersionName(Activity activity) {
        return AppInfoUtils.getVersionName(activity, PackageInfoUtil.getPackageName(activity));
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true for null, for an empty string and for "00000000". For example, "10001" gives
     * false and writes an info log.
     */
    protected boolean isDefaultRegChannel(String regChannelId) {
        boolean isDefault = true;
        if (!TextUtils.isEmpty(regChannelId) && !regChannelId.equals("00000000")) {
            isDefault = false;
            Logger2.info("YSDKGame", "reg channel is not default");
        }
        return isDefault;
    }

    /**
     * 获取渠道号，如果有开启云手机环境，则获取云手机环境的渠道号
     */
    protected String getChannelId() {
        if (isCloudEnabled()) {
            String cloudChannelId = PriteDorUserManager.getInstance().getCloudChannelId();
            // An empty cloud id falls back to apkChannelId rather than channelId. initChannelId
            // makes the two equal, but they are separate fields.
            return TextUtils.isEmpty(cloudChannelId) ? this.apkChannelId : cloudChannelId;
        }
        return this.channelId;
    }

    /**
     * Must run before the getters return real values. It reads the channel first, then the version
     * name, then the version code.
     */
    public void loadChannelInfo(Activity activity) {
        initChannelId(activity);
        appVersionName = readAppVersionName(activity);
        appVersionCode = readAppVersionCode(activity);

        // The package name comes from the YsdkCore context, not from the activity, and is paired
        // with the activity's class name for the lookup. On NameNotFoundException, sensorType
        // keeps its previous value.
        String mainPackageName = PackageInfoUtil.getPackageName(YsdkCore.getInstance().getContext());
        try {
            sensorType = SensorType.fromActivityInfo(PackageInfoUtil.getActivityInfo(activity, mainPackageName,
                    activity.getClass().getName()));
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException("YSDKGame", e);
        }
    }

    protected SensorType getSensorType() {
        return sensorType;
    }

    protected int getAppVersionCode() {
        return appVersionCode;
    }

    protected String getAppVersionName() {
        return appVersionName;
    }

    public String getApkChannelId() {
        return apkChannelId;
    }
}
