package adprotocol;

import org.json.JSONObject;

/**
 * One ad as the server's "ad_info" object gives it. Times are epoch milliseconds.
 */
public class AdInfo {
    private final String imageUrl;
    private final String actionUrl;
    private final long startTime;
    private final long endTime;

    /** A null object gives an ad with empty URLs and zero times. */
    AdInfo(JSONObject json) {
        json = json == null ? new JSONObject() : json;
        imageUrl = json.optString("image_url");
        actionUrl = json.optString("action_url");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "AdInfo{image_url=" + imageUrl + ", action_url=" + actionUrl + ", start_time=" + startTime
                + ", end_time=" + endTime + "}";
    }
}
