package errors;

import android.os.Bundle;

import java.util.HashMap;

public class ErrorMessages {

    /** Message for an API call whose module is not loaded. */
    public static String unavailable(String api) {
        return api + " is unavailable: module not found";
    }

    /** All extras of a wakeup bundle, each value as a string. */
    public static HashMap<String, String> getExtInfo(Bundle bundle) {
        HashMap<String, String> extInfo = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extInfo.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return extInfo;
    }

    public static int parseIntOrDefault(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
