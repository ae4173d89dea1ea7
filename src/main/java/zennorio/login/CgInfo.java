/*
 * Holds the cloud game login parameters read from a JSON string: host app and user ids, cloud user
 * id and token, pay token, offer id, proxy code, login mode and channel, and data decoded from an
 * extra field. Values are set only through the nested CgInfoBuilder, which fills one instance and
 * marks it valid in build. The shared EMPTY instance never passes through build, so it stays
 * invalid, and isValidInfo uses this to tell a parsed result from a failed one. The decoded extra
 * data also yields the others_extra string and the YybInfo and YybIdentityInfo objects.
 */
package zennorio.login;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

import codec.ExtraDataCodec;
import log.Logger2;

/**
 * cg的登录信息
 */
public class CgInfo {

    /**
     * Returned by getEmpty to every caller; no builder touches it, so its valid flag stays false.
     */
    private static final CgInfo EMPTY = new CgInfo();

    public static CgInfo getEmpty() {
        return EMPTY;
    }
    /**
     * False for null and for any instance that did not come out of build, such as the one getEmpty
     * returns.
     */
    public static boolean isValidInfo(CgInfo gameInfo) {
        return gameInfo != null && gameInfo.isValid();
    }

    public String getProxyCode() {
        return proxyCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Writes straight into the single CgInfo created in the constructor. build returns that same
     * object, so setters called after build still change it and a second build returns it again.
     */
    public static class CgInfoBuilder {
        private CgInfo info;

        public CgInfoBuilder() {
            info = new CgInfo();
        }

        /**
         * Returns the none marker when others_extra is missing or empty, so cgExtra is never empty
         * once non-empty extra data has been set.
         */
        private String parseOthersExtra(JSONObject jsonObject) {
            String others_extra = jsonObject.optString("others_extra");
            if (TextUtils.isEmpty(others_extra)) {
                others_extra = "none";
            }
            return others_extra;
        }


        /**
         * Channel 0 maps to QQ, 1 to WX and every other value to None, e.g. a missing loginChannel
         * that optInt reads as 0 becomes QQ.
         */
        private ePlatform toPlatform(int loginChannel) {
            switch (loginChannel) {
                case 0:
                    return ePlatform.QQ;
                case 1:
                    return ePlatform.WX;
                default:
                    return ePlatform.None;
            }
        }

        public CgInfoBuilder setHostAppid(String hostAppid) {
            info.hostAppid = hostAppid;
            return this;
        }

        public CgInfoBuilder setHostUserId(String hostUserId) {
            info.hostUserId = hostUserId;
            return this;
        }

        public CgInfoBuilder setHostUserToken(String hostUserToken) {
            info.hostUserToken = hostUserToken;
            return this;
        }

        public CgInfoBuilder setHostUserType(int hostUserType) {
            info.hostUserType = hostUserType;
            return this;
        }

        public CgInfoBuilder setLoginMode(int loginMode) {
            info.loginMode = loginMode;
            return this;
        }

        public CgInfoBuilder setCloudUserId(String cloudUserId) {
            info.cloudUserId = cloudUserId;
            return this;
        }

        public CgInfoBuilder setCloudUserToken(String cloudUserToken) {
            info.cloudUserToken = cloudUserToken;
            return this;
        }

        public CgInfoBuilder setOfferId(String offerId) {
            info.offerId = offerId;
            return this;
        }

        public CgInfoBuilder setPayToken(String payToken) {
            info.payToken = payToken;
            return this;
        }


        /**
         * Never throws: empty input or text that is not a JSON object gives an empty JSONObject,
         * so later optString lookups return empty values.
         */
        private JSONObject parseJson(String extraData) {
            if (TextUtils.isEmpty(extraData)) {
                return new JSONObject();
            } else {
                try {
                    return new JSONObject(extraData);
                } catch (Exception ex) {
                    Logger2.error("YSDK", ex.getMessage());
                    return new JSONObject();
                }
            }
        }


        /**
         * Empty input or the literal none clears data and leaves cgExtra, yybInfo and
         * yybIdentityInfo at their defaults. Otherwise the text is first decoded with
         * ExtraDataCodec, and the decoded result, not the raw input, is parsed as JSON to fill the
         * other three.
         */
        public CgInfoBuilder setExtraData(String extraData) {
            if (TextUtils.isEmpty(extraData) || "none".equals(extraData)) {
                info.data = "";
            } else {
                info.data = ExtraDataCodec.decode(extraData);
                JSONObject jsonObject = parseJson(info.data);
                info.cgExtra = parseOthersExtra(jsonObject);
                info.yybInfo = YybInfo.parse(jsonObject);
                info.yybIdentityInfo = YybIdentityInfo.fromJson(jsonObject);
            }
            return this;
        }


        /**
         * Stores the raw channel and derives the platform from it in the same step, so the two
         * fields always agree.
         */
        public CgInfoBuilder setLoginChannel(int loginChannel) {
            info.loginChannel = loginChannel;
            info.platform = toPlatform(loginChannel);

            return this;
        }


        public CgInfoBuilder setSource(String source) {
            info.source = source;
            return this;
        }

        public CgInfoBuilder setProxyCode(String proxyCode) {
            info.proxyCode = proxyCode;
            return this;
        }

        /**
         * Only this call marks the info valid, and nothing checks that any field was set first.
         */
        public CgInfo build() {
            info.valid = true;
            return info;
        }
    }

    /**
     * The whole login JSON as received, which CgInfoParser stores before reading any field from
     * it.
     */
    private String source;

    private String hostAppid;

    private String hostUserId;

    private String hostUserToken;

    /**
     * Kept only when no setter overrides it. CgInfoParser always sets the mode, using 1 when the
     * JSON has no loginMode key.
     */
    private int loginMode = 6;

    private String offerId = "";

    private String payToken = "";
    private int hostUserType;
    private String cloudUserId = "";

    private String cloudUserToken = "";

    private String data = "";

    private String cgExtra = "";

    /**
     * Both start as the shared EMPTY objects and are replaced only when non-empty extra data is
     * set.
     */
    private YybInfo yybInfo = YybInfo.EMPTY;
    private YybIdentityInfo yybIdentityInfo = YybIdentityInfo.EMPTY;

    private int loginChannel;

    private boolean valid;
    private ePlatform platform = ePlatform.None;

    public ePlatform getPlatform() {
        return platform;
    }
    private String proxyCode = "";
    private String refreshToken = "";

    public String getSource() {
        return source;
    }

    public YybIdentityInfo getYybIdentityInfo() {
        return yybIdentityInfo;
    }

    /**
     * Falls back to YybInfo.EMPTY whenever the field is null.
     */
    public YybInfo getYybInfo() {
        return yybInfo == null ? YybInfo.EMPTY : yybInfo;
    }

    public boolean isValid() {
        return valid;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getCloudUserToken() {
        return cloudUserToken;
    }


    public String getHostAppid() {
        return hostAppid;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    @Override
    public String toString() {
        return "CGInfo{" +
                "source='" + source + '\'' +
                ", hostAppid='" + hostAppid + '\'' +
                ", hostUserId='" + hostUserId + '\'' +
                ", hostUserToken='" + hostUserToken + '\'' +
                ", loginMode=" + loginMode +
                ", offerId='" + offerId + '\'' +
                ", payToken='" + payToken + '\'' +
                ", hostUserType=" + hostUserType +
                ", cloudUserId='" + cloudUserId + '\'' +
                ", cloudUserToken='" + cloudUserToken + '\'' +
                ", data='" + data + '\'' +
                ", cgExtra='" + cgExtra + '\'' +
                ", yybInfo=" + yybInfo +
                ", yybIdentityInfo=" + yybIdentityInfo +
                ", loginChannel=" + loginChannel +
                ", isValid=" + valid +
                ", platform=" + platform +
                ", proxyCode='" + proxyCode + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPayToken() {
        return payToken;
    }
}
