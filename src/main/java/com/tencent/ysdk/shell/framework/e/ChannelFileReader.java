package com.tencent.ysdk.shell.framework.e;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parts of an APK (a ZIP file) where a channel can be stored: the End of Central
 * Directory record with its comment, and the id-value pairs of the APK Signing Block that sits
 * just before the central directory.
 */
public final class ChannelFileReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    /** The APK has no (or a malformed) ZIP end record or signing block. */
    public static class ChannelException extends Exception {
        public ChannelException(String message) {
            super(message);
        }
    }

    private ChannelFileReader() {
    }

    /** Offset of the End of Central Directory record. */
    static long findEocd(RandomAccessFile apk) throws IOException, ChannelException {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            throw new ChannelException("file too short for a zip end record");
        }
        int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        byte[] tail = new byte[tailSize];
        apk.seek(length - tailSize);
        apk.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // The record is the last one whose comment length reaches exactly to the end of the file.
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (buf.getInt(pos) == EOCD_SIGNATURE
                    && (buf.getShort(pos + 20) & 0xffff) == tailSize - pos - EOCD_MIN_SIZE) {
                return length - tailSize + pos;
            }
        }
        throw new ChannelException("zip end record not found");
    }

    /** The ZIP file comment; empty when there is none. */
    static byte[] readComment(RandomAccessFile apk) throws IOException, ChannelException {
        long eocd = findEocd(apk);
        byte[] comment = new byte[(int) (apk.length() - eocd - EOCD_MIN_SIZE)];
        apk.seek(eocd + EOCD_MIN_SIZE);
        apk.readFully(comment);
        return comment;
    }

    /** The id-value pairs of the APK Signing Block, in file order. */
    static Map<Integer, byte[]> readSigningBlock(RandomAccessFile apk) throws IOException, ChannelException {
        byte[] eocd = new byte[EOCD_MIN_SIZE];
        apk.seek(findEocd(apk));
        apk.readFully(eocd);
        long cdOffset = ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN).getInt(16) & 0xffffffffL;
        if (cdOffset < 32) {
            throw new ChannelException("no signing block");
        }
        // Footer: size of the block (not counting this first size field) and the magic.
        byte[] footer = new byte[24];
        apk.seek(cdOffset - 24);
        apk.readFully(footer);
        ByteBuffer footerBuf = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
        if (!SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
            throw new ChannelException("no signing block");
        }
        long blockSize = footerBuf.getLong(0);
        long blockStart = cdOffset - blockSize - 8;
        if (blockSize < 24 || blockStart < 0 || blockSize - 24 > Integer.MAX_VALUE) {
            throw new ChannelException("bad signing block size " + blockSize);
        }
        byte[] block = new byte[(int) (blockSize - 16)];
        apk.seek(blockStart);
        apk.readFully(block);
        ByteBuffer buf = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.getLong() != blockSize) {
            throw new ChannelException("signing block sizes differ");
        }
        Map<Integer, byte[]> pairs = new LinkedHashMap<>();
        while (buf.remaining() >= 8) {
            long pairSize = buf.getLong();
            if (pairSize < 4 || pairSize > buf.remaining()) {
                throw new ChannelException("bad pair size " + pairSize);
            }
            int id = buf.getInt();
            byte[] value = new byte[(int) pairSize - 4];
            buf.get(value);
            pairs.put(id, value);
        }
        return pairs;
    }
}
