/*
 * Wraps a picture file or a web-page link in a WXMediaMessage and sends it to a WeChat chat or to
 * the timeline. Picture shares carry no thumbnail, while link shares carry the caller's thumbnail
 * bytes. Whether WeChat took the request is only logged, so callers learn nothing from these
 * methods.
 */
package app.share2;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import log.Logger2;

/**
 * Hands a share to WeChat (to a chat or to the timeline) as a SendMessageToWX request. WeChat
 * answers through the entry activity, with the request's transaction, which ShareModule knows by
 * its "WXShare" prefix.
 */
class WXShare {
    private final IWXAPI wxApi;

    WXShare(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    void sendImageToFriend(File image, String title, String desc) {
        send(imageObject(image), null, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    void sendImageToTimeline(File image, String title, String desc) {
        send(imageObject(image), null, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    void sendUrlToFriend(byte[] thumb, String targetUrl, String title, String desc) {
        send(new WXWebpageObject(targetUrl), thumb, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    void sendUrlToTimeline(byte[] thumb, String targetUrl, String title, String desc) {
        send(new WXWebpageObject(targetUrl), thumb, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static WXImageObject imageObject(File image) {
        WXImageObject object = new WXImageObject();
        // The picture is given to WeChat by its absolute path rather than as bytes.
        object.imagePath = image.getAbsolutePath();
        return object;
    }

    private void send(WXMediaMessage.IMediaObject object, byte[] thumb, String title, String desc, int scene) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = desc;
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock makes the transactions of sends made at different times differ, so
        // each answer can be matched to its request.
        req.transaction = "WXShare" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // A null API short-circuits before sendReq, and a false from sendReq is handled the same
        // way: a warning and no further action.
        if (wxApi == null || !wxApi.sendReq(req)) {
            Logger2.warn("YSDK_SHARE", "WeChat did not take the share (not installed or not registered)");
        }
    }
}
