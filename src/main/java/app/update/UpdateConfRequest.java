/*
 * Builds a GET request to the update-config endpoint. The query string is assembled from an
 * UpdateConfig, and both success and failure are wrapped in an UpdateConfResponse passed to the
 * optional callback. appid and scene are always sent. Text fields are URL-encoded and left out
 * when empty. Numeric fields are left out unless positive. The platform's common parameters are
 * appended last.
 */
package app.update;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.network.BaseRequest;
import com.tencent.ysdk.shell.framework.network.BaseResponse;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;

import log.Logger2;

import util.JsonResponse;

import util.UrlUtils;

public class UpdateConfRequest extends BaseRequest {
    private UpdateConfig config;
    private ResponseCallback responseCallback;

    public UpdateConfRequest(UpdateConfig updateConfig, ResponseCallback callback) {
        super("/conf/get_ysdk_update_conf");
        this.config = updateConfig;
        this.responseCallback = callback;
    }

    /**
     * A null or empty value adds nothing. For example, an empty soMd5 with os set yields only
     * "&os=" followed by the encoded value.
     */
    private void appendParam(StringBuilder builder, String value, String key) {
        if (!TextUtils.isEmpty(value)) {
            builder.append("&");
            builder.append(key);
            builder.append("=");
            builder.append(UrlUtils.encode(value));
        }
    }

    @Override
    protected String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append("appid");
        sb.append("=");
        // appid is encoded and included even when it is empty, unlike the optional fields below.
        sb.append(UrlUtils.encode(this.config.appId));

        sb.append("&");
        sb.append("scene");
        sb.append("=");
        sb.append(String.valueOf(this.config.scene));

        appendParam(sb, this.config.soMd5, "soMd5");
        appendParam(sb, this.config.productModel, "productModel");
        appendParam(sb, this.config.os, "os");
        appendParam(sb, this.config.osVersion, "osVersion");
        appendParam(sb, this.config.sdkVersion, "sdkVersion");
        appendParam(sb, this.config.appVersionName, "appVersionName");

        // Zero or negative values are left out, so platform 0 never appears in the query.
        if (this.config.appVersionCode > 0) {
            sb.append("&");
            sb.append("appVersionCode");
            sb.append("=");
            sb.append(this.config.appVersionCode);
        }

        appendParam(sb, this.config.apn, "apn");
        appendParam(sb, this.config.openId, "openid");

        if (this.config.platform > 0) {
            sb.append("&");
            sb.append("platform");
            sb.append("=");
            sb.append(this.config.platform);
        }

        appendParam(sb, this.config.channel, "channel");
        appendParam(sb, this.config.regChannel, "regChannel");

        Logger2.debug(sb.toString());
        try {
            // The common parameters depend on the platform enum and the open id. If building them
            // fails, the method returns an empty string instead of a partial URL.
            sb.append(getRequestBody(ePlatform.getEnum(this.config.platform), this.config.openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getUrl() + sb.toString();
    }

    @Override
    protected void onFailure(int errorCode, String errorMsg) {
        // A failure still reaches the callback as a response object, so callers handle both
        // outcomes through one path.
        BaseResponse response = new UpdateConfResponse();
        response.onFailure(errorCode, errorMsg);
        if (this.responseCallback != null) {
            this.responseCallback.onResponse(response);
        }

    }

    @Override
    protected void onSuccess(int ret, JsonResponse json) {
        BaseResponse response = new UpdateConfResponse();
        response.onSuccess(ret, json);
        Log.d("YSDK", "request conf: /conf/get_ysdk_update_conf");
        if (this.responseCallback != null) {
            this.responseCallback.onResponse(response);
        }
    }
}
