/*
 * Parses the init JSON into a guid, a flag for dynamically loading okhttp, a login mode and a
 * YybIdentityInfo. Empty or malformed input gives the public shared EMPTY instance, whose login
 * mode is 6 and whose flag is false.
 */
package zennorio.login;

import android.text.TextUtils;

import org.json.JSONObject;

import log.Logger2;

public class CgInitInfo {
    public static final CgInitInfo EMPTY = new CgInitInfo();
    private String guid = "";
    private boolean dynamicLoadOkhttp = false;
    private int loginMode = 6;
    private YybIdentityInfo yybIdentityInfo = YybIdentityInfo.EMPTY;

    private CgInitInfo() {
    }

    /**
     * Once the JSON parses, every key is read with an opt call, so a missing loginMode gives 0,
     * not the default 6, and a missing flag gives false.
     */
    public static CgInitInfo parse(String initInfo) {
        if (TextUtils.isEmpty(initInfo)) {
            return EMPTY;
        }
        Logger2.info("YSDK_CG_LOGIN", "createInitInfo data= " + initInfo);
        CgInitInfo ret = new CgInitInfo();
        try {
            JSONObject obj = new JSONObject(initInfo);
            ret.guid = obj.optString("guid");
            // Any nonzero integer counts as true, e.g. 2 gives true, while 0 or a missing key
            // gives false.
            ret.dynamicLoadOkhttp = obj.optInt("isDynamicLoadOkhttp") != 0;
            ret.loginMode = obj.optInt("loginMode");
            ret.yybIdentityInfo = YybIdentityInfo.fromJson(obj);
        } catch (Exception e) {
            // Returns the shared EMPTY rather than the new object, so a failure after some fields
            // were read discards them.
            Logger2.error("YSDK_CG_LOGIN", "createInitInfo fail." + e.getMessage());
            return EMPTY;
        }
        return ret;
    }


    public int getLoginMode() {
        return loginMode;
    }

    public YybIdentityInfo getYybIdentityInfo() {
        return yybIdentityInfo;
    }

    public boolean isDynamicLoadOkhttp() {
        return dynamicLoadOkhttp;
    }

    @Override
    public String toString() {
        return "CGInitInfo{" +
                "guid='" + guid + '\'' +
                ", dynamicLoadOkhttp=" + dynamicLoadOkhttp +
                ", loginMode=" + loginMode +
                ", yybIdentityInfo=" + yybIdentityInfo +
                '}';
    }
}
