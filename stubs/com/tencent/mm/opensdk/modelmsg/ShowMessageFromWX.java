/*
 * Stand-in for the WeChat SDK's request by which WeChat opens the app from a message (a wake-up).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class ShowMessageFromWX {
    public static final int TYPE = 4;

    public static class Req extends BaseReq {
        public WXMediaMessage message = new WXMediaMessage();
        public String lang;
        public String country;

        @Override
        public int getType() {
            return TYPE;
        }

        /**
         * Only the message's tag and messageExt travel here, where the SDK's bundle carries the
         * whole message.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxapi_media_tag_name", message.mediaTagName);
            bundle.putString("wxapi_message_ext", message.messageExt);
            bundle.putString("wxapi_lang", lang);
            bundle.putString("wxapi_country", country);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            message.mediaTagName = bundle.getString("wxapi_media_tag_name");
            message.messageExt = bundle.getString("wxapi_message_ext");
            lang = bundle.getString("wxapi_lang");
            country = bundle.getString("wxapi_country");
        }
    }
}
