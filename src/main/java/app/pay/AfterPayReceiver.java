/*
 * Fetches message-box items after a payment and hands them to the MsgBoxManager's listener. The
 * constructor registers this receiver for the local after-pay broadcast, so an instance listens as
 * soon as it is built. onReceive turns each broadcast into a MsgRequest for the afterpay or
 * afterpayFailed scene, built from the current login record and carrying the intent's pay error
 * code. The response callback reports the raw JSON as a stat event. On ret 0 it stores the items
 * in pendingItems and posts message 4 to ResultHandler, which calls flushMessages to deliver each
 * item.
 */
package app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import app.msgbox.MsgBoxManager;
import app.stat.EventType;
import app.stat.StatReporter;
import broadcast.LocalBroadcaster;
import log.Logger2;
import login.LoginManager;
import msg.MsgRequest;
import msg.MsgResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AfterPayReceiver extends BroadcastReceiver {
    /**
     * Holds the items of the last response with ret 0; each such response replaces the whole map
     * rather than adding to it, and delivered items are not removed.
     */
    private HashMap pendingItems = new HashMap();
    private MsgBoxManager callback;
    private Handler handler = null;

    public AfterPayReceiver(MsgBoxManager callback) {
        this.callback = callback;

        // The handler is bound to this looper, so flushMessages and onMessage run on that
        // looper's thread whatever thread the response callback runs on.
        Looper looper = YsdkCore.getInstance().getLooper(0);
        handler = new ResultHandler(looper);
        registerBroadcast();
    }

    /**
     * Runs for every response before its ret is checked, so failed responses are reported too; the
     * JSON goes in the extra map under "msg_push_json" alongside the current login's ret, platform
     * and open id.
     */
    private void reportPushResponse(MsgResponse response) {
        String jsonStr = response.getResponseJson();
        Map<String, String> map = new HashMap<String, String>();
        map.put("msg_push_json", jsonStr);

        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRecord();

        StatReporter.reportWithType("YSDK_MSG_PUSH_RESPONSE"//
                , userLoginRet.ret//
                , ""//
                , userLoginRet.platform//
                , userLoginRet.open_id//
                , map//
                , System.currentTimeMillis()//
                , true//
                , EventType.Default//
                , "");
    }

    protected void registerBroadcast() {
        Logger2.info("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        LocalBroadcaster.getInstance(YsdkCore.getInstance().getContext()).registerReceiver(this, filter);
    }

    /**
     * Passes each value of pendingItems to the manager's listener in HashMap order, ignoring keys;
     * an empty map makes no calls, and since nothing is cleared a second flush delivers the same
     * items again.
     */
    public void flushMessages() {
        Iterator it = pendingItems.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            MsgItem item = (MsgItem) entry.getValue();

            callback.listener.onMessage(item);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRecord();
        // Platform value 7 is sent with the pay token; every other platform is sent with the
        // access token.
        String token = 7 == userLoginRet.platform ? userLoginRet.getPayToken() : userLoginRet.getAccessToken();
        MsgRequest.Scene scene = MsgRequest.Scene.afterpay;
        String pay_scene = intent.getStringExtra("pay_scene");
        // A missing extra, or any value other than "afterPayFailed", leaves the scene as afterpay.
        if (!TextUtils.isEmpty(pay_scene) && pay_scene.equals("afterPayFailed")) {
            scene = MsgRequest.Scene.afterpayFailed;
        }

        // Null when the broadcast has no pay_errorcode extra; it is handed to the request as read.
        final String pay_errorcode = intent.getStringExtra("pay_errorcode");

        MsgRequest request = new MsgRequest(//
                scene //
                , ePlatform.getEnum(userLoginRet.platform)//
                , userLoginRet.open_id//
                , token//
                , ""//
                , new ResponseCallback() {
            public void handleResponse(MsgResponse response) {
                reportPushResponse(response);

                // Any non-zero ret only logs, leaving earlier pendingItems in place.
                if (response.ret == 0) {

                    AfterPayReceiver.this.pendingItems = response.msgItems;
                    // 4 is the only what value ResultHandler acts on.
                    handler.sendEmptyMessage(4);
                } else {
                    Logger2.warn("YSDK MSGBOX", "get bad response");
                }

            }

            @Override
            public void onResponse(Object response) {
                handleResponse((MsgResponse) response);
            }
        });

        request.setErrorCode(pay_errorcode);
        RequestManager.getInstance().send(request);
    }

    /**
     * Delivers the pending message items on the thread of the given looper.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                flushMessages();
            }
        }
    }
}
