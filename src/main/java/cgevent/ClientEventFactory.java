package cgevent;

import org.json.JSONException;
import org.json.JSONObject;

import app.pritedor.PriteDorUserManager;
import log.Logger2;

/**
 * Turns an event pushed by the cloud-game host (the cloud-play SDK's onClientEvent) into a
 * command. The text has the shape of event.GameEvent: {"event": name, "data": ...}.
 */
public class ClientEventFactory {

    public interface ClientEvent {
        void execute();
    }

    /**
     * "loginInfo" carries the same login info JSON as pipe event 16 and goes the same way, to
     * PriteDorUserManager.setLoginInfo. Any other event is only logged. Text that is not a JSON
     * object throws.
     */
    public ClientEvent create(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        final String event = obj.optString("event");
        if ("loginInfo".equals(event)) {
            final String loginInfo = obj.optString("data");
            return () -> PriteDorUserManager.getInstance().setLoginInfo(loginInfo);
        }
        return () -> Logger2.warn("YSDK_CG_LOGIN", "unknown client event " + event);
    }
}
