package com.tencent.ysdk.shell.framework.e;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads channel data from the ZIP file comment, for APKs whose signing block carries none.
 */
public final class ChannelFallbackReader {
    private ChannelFallbackReader() {
    }

    /** The comment bytes; null when the APK has no comment or no readable ZIP end record. */
    public static byte[] readBytes(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            byte[] comment = ChannelFileReader.readComment(apk);
            return comment.length == 0 ? null : comment;
        } catch (ChannelFileReader.ChannelException e) {
            return null;
        }
    }
}
