/*
 * Stand-in for the WeChat SDK's share request (a message to a chat or to the timeline) and its answer.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendMessageToWX {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        /** scene: to a chat (the player picks it in WeChat). */
        public static final int WXSceneSession = 0;
        /** scene: to the player's timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
