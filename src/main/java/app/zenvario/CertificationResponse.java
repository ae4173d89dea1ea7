/*
 * Parses a certification reply into a CertificationRect. An error reply (ret 1 or a non-zero
 * errorCode) keeps the server's code and message. A reply without certInfo gets code 6001.
 * Otherwise the rect holds isRealName and adultType from certInfo, each 0 if absent under
 * org.json's optInt. getCertificationRect substitutes a rect with code -1 and the base message
 * when parsing never set one.
 */
package app.zenvario;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import org.json.JSONObject;

import util.JsonResponse;

import zenvario.ZenvaRioTimer;

public class CertificationResponse extends BaseResponse {

    private CertificationRect certificationRect;

    @Override
    public void parseResponse(JsonResponse response) {
        ZenvaRioTimer.getInstance().log("返回数据: " + response.toString());
        super.parseBase(response);

        if (ret == 1 || errorCode != 0) {
            certificationRect = new CertificationRect(errorCode, msg);
            return;
        }
        if (response.has("traceId")) {
            response.optString("traceId");
        }
        JSONObject certInfo = response.optJSONObject("certInfo");
        if (certInfo == null) {
            certificationRect = new CertificationRect(6001, "certification no found");
            return;
        }
        int isRealName = certInfo.optInt("isRealName");
        int adultType = certInfo.optInt("adultType");
        certificationRect = new CertificationRect(isRealName, adultType);

    }


    public CertificationRect getCertificationRect() {
        if (certificationRect == null) {
            certificationRect = new CertificationRect(-1, msg);
        }
        return certificationRect;
    }
}
