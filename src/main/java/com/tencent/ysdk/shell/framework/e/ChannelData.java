package com.tencent.ysdk.shell.framework.e;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Channel data as stored in the APK: UTF-8 text in java.util.Properties format, e.g.
 * "channelId=10012345".
 */
public class ChannelData {
    private final Properties properties = new Properties();

    /** Throws ProtocolException when the bytes are not valid Properties text. */
    public void parse(byte[] bytes) throws IOException {
        try {
            properties.load(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new ProtocolException("bad channel data: " + e.getMessage());
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
