/*
 * Encodes query values for request URLs; null becomes "", which leaves an empty parameter.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** URL-encodes s as UTF-8; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached; if it were, s
            // would be returned unencoded.
            return s;
        }
    }
}
