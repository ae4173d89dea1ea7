/*
 * Turns the login JSON into a CgInfo by reading each key with optString or optInt and passing it
 * to CgInfoBuilder, so a missing key becomes an empty string or 0 rather than an error.
 */
package zennorio.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import log.Logger2;

/**
 * 解析cg的登录参数json，失败时返回空的CgInfo
 */

public class CgInfoParser {

    /**
     * Empty input and malformed JSON both throw inside the try and are logged at info level.
     * Either way the shared invalid CgInfo is returned instead of null, and callers tell the cases
     * apart with CgInfo.isValidInfo.
     */
    @NonNull
    public CgInfo parse(String gameInfo) {
        try {
            if (TextUtils.isEmpty(gameInfo)) {
                throw new Exception("gameInfo is empty");
            }
            JSONObject obj = new JSONObject(gameInfo);
            CgInfo.CgInfoBuilder builder = new CgInfo.CgInfoBuilder();
            // JSON key names differ from the builder's names in case and wording, e.g. hostUserID,
            // cloudUserID, cloudToken and offerid, so renaming a key here changes what gets read.
            builder.setSource(gameInfo)
                    .setHostAppid(obj.optString("hostAppid"))
                    .setHostUserId(obj.optString("hostUserID"))
                    .setHostUserToken(obj.optString("hostUserToken"))
                    .setHostUserType(obj.optInt("hostUserType"))
                    .setCloudUserId(obj.optString("cloudUserID"))
                    .setCloudUserToken(obj.optString("cloudToken"))
                    .setExtraData(obj.optString("extraData"))
                    .setPayToken(obj.optString("cloudPayToken"))
                    .setLoginChannel(obj.optInt("loginChannel"))
                    .setOfferId(obj.optString("offerid"))
                    .setProxyCode(obj.optString("cloudProxyCode"));
            // has is checked because optInt alone would give 0 for a missing key. A missing
            // loginMode becomes 1 instead.
            if (obj.has("loginMode")) {
                builder.setLoginMode(obj.optInt("loginMode"));
            } else {
                builder.setLoginMode(1);
            }
            return builder.build();
        } catch (Exception e) {
            Logger2.info("YSDK_CG_LOGIN", e.getMessage());
        }
        return CgInfo.getEmpty();
    }
}
