/*
 * Builds a JSON object describing the current network for the web bridge. It reads the network
 * state from NetworkInfo, asks for a detection pass if that state is still undetected, and then
 * copies the network fields and the two qimei identifiers into the result.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import device.DeviceInfo2;
import app.device.NetworkInfo;
import app.device.NetworkState;
import app.device.NetworkType;

import org.json.JSONObject;

class NetworkInfoBuilder {

    static JSONObject buildNetworkJson(Context ctx) {
        JSONObject json = new JSONObject();
        NetworkState netInfo = NetworkInfo.getNetworkState(ctx);
        // Detection is started when the state is still UN_DETECT, but every field below is read
        // from netInfo as it was fetched above.
        if (netInfo.apn == NetworkType.UN_DETECT) {
            NetworkInfo.detectNetwork(ctx);
        }
        // Any exception from a put is swallowed, so the caller gets the keys added before the
        // failure rather than an error.
        try {
            json.put("apn", netInfo.apn);
            json.put("isWap", (netInfo.isWap ? 1 : 0));
            json.put("groupNetType", NetworkInfo.getGroupNetType(ctx));
            json.put("networkOperator", netInfo.networkOperator);
            json.put("networkType", netInfo.networkType);
            json.put("wifiBssid", netInfo.wifiBssid);
            json.put("qimei", DeviceInfo2.getQimei());
            json.put("qimei36", DeviceInfo2.getQimei36());
        } catch (Exception ex) {
        }
        return json;
    }
}
