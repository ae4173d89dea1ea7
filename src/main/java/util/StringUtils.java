package util;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** UTF-8 bytes of s, e.g. for a request body. */
    public static byte[] encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
