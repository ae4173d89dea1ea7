package log;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes a stream, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
