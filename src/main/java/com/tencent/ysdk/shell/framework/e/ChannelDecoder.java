package com.tencent.ysdk.shell.framework.e;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Looks into the APK Signing Block: which signature schemes it holds, and the channel pair.
 */
public final class ChannelDecoder {
    /** Pair ids of the APK Signature Scheme v2 and v3 blocks (Android APK format). */
    private static final int V2_BLOCK_ID = 0x7109871a;
    private static final int V3_BLOCK_ID = 0xf05368c0;
    /**
     * Pair id the packaging step writes the channel data under (bytes "CHNL"). No file in the
     * project names it, so this value is the project's own choice.
     */
    static final int CHANNEL_BLOCK_ID = 0x4c4e4843;

    private ChannelDecoder() {
    }

    public static boolean hasV3Block(String apkPath) throws IOException {
        return hasBlock(apkPath, V3_BLOCK_ID);
    }

    public static boolean hasV2Block(String apkPath) throws IOException {
        return hasBlock(apkPath, V2_BLOCK_ID);
    }

    /** The channel pair's value; null when the signing block has no channel pair. */
    public static byte[] readChannelBytes(String apkPath) throws IOException, ChannelFileReader.ChannelException {
        return readPairs(apkPath).get(CHANNEL_BLOCK_ID);
    }

    private static boolean hasBlock(String apkPath, int id) throws IOException {
        try {
            return readPairs(apkPath).containsKey(id);
        } catch (ChannelFileReader.ChannelException e) {
            return false;
        }
    }

    private static Map<Integer, byte[]> readPairs(String apkPath) throws IOException, ChannelFileReader.ChannelException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            return ChannelFileReader.readSigningBlock(apk);
        }
    }
}
