package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server response body: a JSONObject parsed from the response text.
 */
public class JsonResponse extends JSONObject {

    public JsonResponse(String json) throws JSONException {
        super(json);
    }

    public JsonResponse(JSONObject json) throws JSONException {
        super(json.toString());
    }
}
