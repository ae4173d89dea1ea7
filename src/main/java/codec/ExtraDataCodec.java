package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Transport encoding of the cloud host's "extraData" field: Base64 of UTF-8 JSON text.
 */
public class ExtraDataCodec {

    /** Throws IllegalArgumentException when the text is not Base64; the login-info parser catches it. */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
