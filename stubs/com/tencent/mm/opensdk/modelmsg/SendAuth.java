/*
 * Stand-in for the WeChat SDK's login (auth) request and its answer, which carries the auth code.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }

        /**
         * Only code and state travel in this stub's bundle, where the SDK's answer also carries
         * url, lang and country.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxapi_auth_code", code);
            bundle.putString("wxapi_auth_state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wxapi_auth_code");
            state = bundle.getString("wxapi_auth_state");
        }
    }
}
