/*
 * Parses the update-config response. Only when the base ret is 0 does it read the sdk_conf string
 * and a nested dex_info JSON string. Valid dex info, meaning main, md5 and url are all non-empty,
 * starts a DexLoader download. Any parse error is logged and leaves the fields at their defaults.
 */
package app.update;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.network.BaseResponse;

import dex.DexLoader;

import log.Logger2;

import util.JsonResponse;

import org.json.JSONObject;

public class UpdateConfResponse extends BaseResponse {
    public String sdkConf = "";
    public String dexInfo = "";

    private void parseFields(JsonResponse json) {
        try {
            // A missing time field throws here and skips all later parsing through the catch.
            json.getString("time");
            if (!json.has("data")) {
                Logger2.warn("ZenvaRio", json.toString());
                return;
            }
            JSONObject data = new JsonResponse(json.getJSONObject("data"));

            data.optString("patch_info", "");
            this.sdkConf = data.optString("sdk_conf", "");

            // The loader is reset whenever data is present, even if no dex_info follows.
            DexLoader.reset();

            if (!data.has("dex_info")) {
                return;
            }
            // dex_info holds JSON as a string and is parsed a second time on the next line.
            this.dexInfo = data.optString("dex_info", "");

            JSONObject dexInfoObj = new JsonResponse(this.dexInfo);
            String main = dexInfoObj.optString("main", "");
            String md5 = dexInfoObj.optString("md5", "");
            String url = dexInfoObj.optString("url", "");

            // If any of the three values is empty, nothing is downloaded, and the loader stays in
            // its reset state.
            if (TextUtils.isEmpty(main) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(url)) return;
            DexLoader.download(url, md5, main);
        } catch (Exception e) {
            Logger2.error("ZenvaRio", "error=" + e.getMessage());
        }
    }

    @Override
    public void parseResponse(JsonResponse json) {
        super.parseBase(json);
        // parseBase sets ret. On any nonzero ret the body is only logged and both fields stay
        // empty.
        if (this.ret == 0) {
            parseFields(json);
        } else {
            Logger2.warn("ZenvaRio", json.toString());
        }
    }
}
