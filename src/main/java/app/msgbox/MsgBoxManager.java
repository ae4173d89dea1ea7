/*
 * Gets message-box items in two ways and hands each one to a listener on looper 0. After a
 * supported login, a delayed request runs on looper 1. It sends the server the ids whose show
 * count is used up, then posts the response items back to looper 0. There each item's remaining
 * show count is decremented and stored in a per-account cache, and the listener is called.
 * Caller-supplied JSON takes a shorter path: it is queued and then dispatched one item per handler
 * message. The looper handlers, the loader and the pending queue are all created in the
 * constructor, so they exist before any login notification or setData call.
 */
package app.msgbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pay.AfterPayReceiver;
import app.pay.PayApi;
import app.stat.EventType;
import app.stat.StatCodes;
import app.stat.StatReporter;

import msg.MsgRequest;
import msg.MsgResponse;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import log.Logger2;

import login.LoginListener;
import login.LoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxManager {
    /**
     * Runs on looper 0. Message 2 dispatches a server response and message 3 dispatches one queued
     * item.
     */
    private DispatchHandler dispatchHandler = null;
    /**
     * Runs on looper 1 and handles message 1 by sending the network request.
     */
    private RequestHandler requestHandler = null;
    private MsgBoxLoader loader;
    /**
     * Receives every item from both paths. It is called on looper 0.
     */
    public MsgItemListener listener;
    private MsgItemHolder pendingItem;

    MsgBoxManager(MsgItemListener msgItemListener) {
        this.listener = msgItemListener;
        // Index 0 is used for dispatch and index 1 for requests. The listener is always invoked on
        // looper 0.
        Looper mainLooper = YsdkCore.getInstance().getLooper(0);
        this.dispatchHandler = new DispatchHandler(mainLooper);
        Looper bgLooper = YsdkCore.getInstance().getLooper(1);
        this.requestHandler = new RequestHandler(bgLooper);
        this.loader = new MsgBoxLoader();
        this.pendingItem = new MsgItemHolder();
        // The receiver is given this manager and is not kept in a field here.
        new AfterPayReceiver(this);
    }

    /**
     * The has() check is what makes an absent key return the caller's default instead of optInt's
     * own fallback. A null object also returns the default.
     */
    private static int getInt(JSONObject obj, String key, int def) {
        if (obj == null) {
            return def;
        }
        if (!obj.has(key)) {
            return def;
        }
        return obj.optInt(key);
    }

    private static long getLong(JSONObject obj, String key, long def) {
        if (obj == null) {
            return def;
        }
        if (!obj.has(key)) {
            return def;
        }
        return obj.optLong(key);
    }

    private static String getString(JSONObject obj, String key, String def) {
        if (obj == null) {
            return def;
        }
        if (!obj.has(key)) {
            return def;
        }
        return obj.optString(key);
    }

    /**
     * Each field missing from the data falls back to an empty string or zero, and a null object
     * produces an item with every field at its default. An end_time that falls back to 0 makes the
     * cached item expire on the next request.
     */
    public static MsgItem parseMsgItem(JSONObject data) {
        MsgItem msgItem = new MsgItem();
        msgItem.setBgPicUrl(getString(data, "bg_pic_url", ""));
        msgItem.setH5Url(getString(data, "h5_url", ""));
        msgItem.setMessageId(getString(data, "message_id", ""));
        msgItem.setMessageType(getInt(data, "message_type", 0));
        msgItem.setPushButtonText(getString(data, "push_button_text", ""));
        msgItem.setPushButtonUrl(getString(data, "push_button_url", ""));
        msgItem.setShowDelaySec(getInt(data, "show_delay_sec", 0));
        msgItem.setShowFrequency(getInt(data, "show_frequency", 0));
        msgItem.setEndTime(getLong(data, "end_time", 0));
        msgItem.setShowType(getInt(data, "show_type", 0));
        msgItem.setText(getString(data, "text", ""));
        msgItem.setTitle(getString(data, "title", ""));
        msgItem.setBussinessId(getString(data, "bussiness_id", ""));
        return msgItem;
    }

    /**
     * Malformed JSON is only logged. Nothing is queued and no handler message is sent.
     */
    public void setData(String data) {
        try {
            this.pendingItem.parseItem(data);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log("MsgBox Data Source get Bad Json String");
        }
    }

    public interface MsgItemListener {
        void onMessage(MsgItem msgItem);
    }

    class MsgItemHolder {
        // One item per parse, so two messages given before the handler runs are both shown.
        private final Queue<MsgItem> items = new ConcurrentLinkedQueue<>();

        /**
         * Takes at most one item per call, and each parseItem posts exactly one message 3, so
         * queued items and handler calls stay matched.
         */
        public void dispatchItem() {
            MsgItem item = this.items.poll();
            if (item != null) {
                MsgBoxManager.this.listener.onMessage(item);
            }
        }

        /**
         * The item is queued before the message is posted so the handler never finds the queue
         * empty for its own message.
         */
        public void parseItem(String json) throws JSONException {
            this.items.add(parseMsgItem(new JSONObject(json)));
            MsgBoxManager.this.dispatchHandler.sendEmptyMessage(3);
        }
    }

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Message 1 is posted only by OnLoginNotify, three seconds after a qualifying login.
            if (message.what == 1) {
                loader.request();
            }
        }
    }

    class MsgBoxLoader implements LoginListener {
        /**
         * The open_id of the last account a request was scheduled for. A repeat notification for
         * the same account schedules nothing.
         */
        private String lastOpenId = null;
        /**
         * The persisted per-account map from message id to item. It is loaded in request() and
         * written back in dispatch().
         */
        private HashMap cachedItems;
        /**
         * The latest successful response's id-to-item map. dispatch() reads it and assumes a
         * successful response has set it.
         */
        private HashMap responseItems;

        public MsgBoxLoader() {
            LoginManager.addLoginListener(this);
        }

        /**
         * A null response is reported with status -1 and a fixed error code. Otherwise the report
         * has status 0, the server ret as error_code, and a printed dump of the items.
         */
        private void reportResult(MsgResponse response) {
            Map hashMap = new HashMap();
            String value;
            String key;
            if (response == null) {
                hashMap.put("request_status", String.valueOf(-1));
                key = "error_code";
                value = String.valueOf(StatCodes.ErrorCode.MSGBOX_RESPONSE_NULL.getCode());
            } else {
                hashMap.put("request_status", String.valueOf(0));
                hashMap.put("error_code", String.valueOf(response.ret));
                key = "MsgBox_Request";
                value = MsgItem.printMsgItemMap(response.msgItems);
            }
            hashMap.put(key, value);
            UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
            StatReporter.reportWithType("YSDK_MsgBox_Request_Receive", ret.ret, "", ret.platform, ret.open_id, hashMap, System.currentTimeMillis(), true, EventType.Default, "");
        }

        private void reportRequest() {
            Map hashMap = new HashMap();
            UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
            StatReporter.reportWithType("YSDK_MsgBox_Request", ret.ret, "", ret.platform, ret.open_id, hashMap, System.currentTimeMillis(), true, EventType.Default, "");
        }

        private void reportPush(MsgResponse response) {
            String json = response.getResponseJson();
            Map hashMap = new HashMap();
            hashMap.put("msg_push_json", json);
            UserLoginRet ret = LoginManager.getInstance().getLoginRecord();
            StatReporter.reportWithType("YSDK_MSG_PUSH_RESPONSE", ret.ret, "", ret.platform, ret.open_id, hashMap, System.currentTimeMillis(), true, EventType.Default, "");
        }

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            if (userLoginRet != null) {
                // A notification with nonzero ret or flag counts as a failure and is logged. A
                // null notification is ignored without logging.
                if (userLoginRet.ret == 0 && userLoginRet.flag == 0) {
                    boolean supportedLoginType = false;
                    // Only login types 0 and 1 trigger a request; other types are ignored without
                    // a log.
                    if (userLoginRet.getLoginType() == 0 || 1 == userLoginRet.getLoginType()) {
                        supportedLoginType = true;
                    }
                    // Request once per newly logged-in account
                    if (supportedLoginType && (this.lastOpenId == null || !userLoginRet.open_id.equals(this.lastOpenId))) {
                        requestHandler.sendEmptyMessageDelayed(1, 3000);
                        this.lastOpenId = userLoginRet.open_id;
                        return;
                    }
                    return;
                }
                Logger2.error("YSDK MSGBOX", "MsgBox login Fail");
            }
        }

        public void request() {
            UserLoginRet userLoginRet = LoginManager.getInstance().getLoginRecord();
            // The cache key is the fixed prefix plus the current open_id, so each account keeps
            // its own show counts.
            this.cachedItems = (HashMap) ObjectStorageHelper.getObject("YSDK MSGBOX" + userLoginRet.open_id);
            StringBuilder sb = new StringBuilder();
            if (this.cachedItems == null) {
                this.cachedItems = new HashMap();
            }
            // Drop expired items and collect ids of those already shown up to their limit
            Iterator it = this.cachedItems.entrySet().iterator();
            while (it.hasNext()) {
                MsgItem msgItem = (MsgItem) ((Map.Entry) it.next()).getValue();
                // endTime is in seconds, so it is compared with the current time divided by 1000.
                if (msgItem.getEndTime() <= System.currentTimeMillis() / 1000) {
                    it.remove();
                } else if (msgItem.getShowFrequency() <= 0) {
                    sb.append(msgItem.getMessageId());
                    sb.append("_");
                }
            }
            // Trims the trailing separator. For example, exhausted ids a and b build "a_b_", which
            // becomes "a_b". An empty builder stays empty.
            if (sb.toString().endsWith("_")) {
                sb.deleteCharAt(sb.lastIndexOf("_"));
            }
            // Platform 7 sends the pay token in place of the access token.
            String accessToken = 7 == userLoginRet.platform ? userLoginRet.getPayToken() : userLoginRet.getAccessToken();
            MsgRequest request = new MsgRequest(MsgRequest.Scene.login, ePlatform.getEnum(userLoginRet.platform), userLoginRet.open_id, accessToken, sb.toString(), new ResponseCallback() {
                public void handleResponse(MsgResponse response) {
                    // Only ret 0 replaces responseItems and schedules dispatch on looper 0. On any
                    // other ret the earlier items are left as they were.
                    if (response.ret == 0) {
                        responseItems = response.msgItems;
                        if (!response.enabled) {
                            PayApi.getInstance().getService().notifyMessage(response.enabled, response.config);
                        }
                        dispatchHandler.sendEmptyMessage(2);
                    } else {
                        Logger2.warn("YSDK MSGBOX", "get bad response");
                    }
                    // Both reports run whether or not ret was 0.
                    reportPush(response);
                    reportResult(response);
                }

                @Override
                public void onResponse(Object obj) {
                    handleResponse((MsgResponse) obj);
                }
            });
            RequestManager.getInstance().send(request);
            reportRequest();
        }

        public void dispatch() {
            // Runs on looper 0 after a successful response, so cachedItems has already been loaded
            // by the request() that produced it.
            for (Map.Entry entry : (Set<Map.Entry>) this.responseItems.entrySet()) {
                String messageId = (String) entry.getKey();
                MsgItem msgItem = (MsgItem) entry.getValue();
                // A cached count takes precedence over the server's. For example, server frequency
                // 3 is stored as 2 on the first dispatch and as 1 on the next. Once it reaches 0,
                // request() sends the id as exhausted.
                int showFrequency = this.cachedItems.containsKey(messageId) ? ((MsgItem) this.cachedItems.get(messageId)).getShowFrequency() : msgItem.getShowFrequency();
                msgItem.setShowFrequency(showFrequency - 1);
                // The new item replaces the cached one, so fields such as endTime come from the
                // latest response.
                this.cachedItems.put(messageId, msgItem);
                listener.onMessage(msgItem);
            }
            // The whole cache is saved once, after every item has been passed to the listener.
            ObjectStorageHelper.putObject("YSDK MSGBOX" + LoginManager.getInstance().getLoginRecord().open_id, this.cachedItems);
        }
    }

    private class DispatchHandler extends Handler {
        public DispatchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == 2) {
                loader.dispatch();
            } else if (what == 3) {
                pendingItem.dispatchItem();
            }
        }
    }
}
