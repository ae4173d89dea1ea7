package event;

import org.json.JSONException;
import org.json.JSONObject;

import log.Logger2;

/**
 * A message for the cloud-game host, sent as JSON text through the cloud-play SDK's
 * sendGameEvent. The text is {"event": name, "data": {fields}}.
 */
public abstract class GameEvent {
    private final String event;
    private final JSONObject data = new JSONObject();

    protected GameEvent(String event) {
        this.event = event;
    }

    /** A null value leaves the key out. */
    protected void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            Logger2.warn("YSDK_CG_LOGIN", "GameEvent put " + key + " fail " + e.getMessage());
        }
    }

    public String getJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", event);
            obj.put("data", data);
        } catch (JSONException e) {
            Logger2.warn("YSDK_CG_LOGIN", "GameEvent getJson fail " + e.getMessage());
        }
        return obj.toString();
    }
}
