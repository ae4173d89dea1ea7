/*
 * Reads a channel identifier from an APK: raw channel bytes come from a signing block through
 * ChannelDecoder or from ChannelFallbackReader, are parsed into ChannelData, and the "channelId"
 * property is returned. Malformed data and channel-read failures are logged and become null, while
 * other IOExceptions propagate to the caller.
 */
package com.tencent.ysdk.shell.framework.e;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.Properties;

import log.Logger2;

public final class ChannelReader {
  /**
   * Returns null instead of throwing when the bytes are malformed (ProtocolException); any other
   * IOException still escapes.
   */
  private static ChannelData parseChannel(byte[] bytes) throws IOException {
    ChannelData data = new ChannelData();
    try {
      data.parse(bytes);
    } catch (ProtocolException e) {
      Logger2.logException("YSDK Channel", e);
      return null;
    }
    return data;
  }

  /**
   * Null when no source produced parseable data, or when the parsed properties lack the key.
   */
  public static String getChannelId(String apkPath) throws IOException {
    ChannelData data = readChannel(apkPath);
    if (data == null) {
      return null;
    }
    Properties dataProperties = data.getProperties();
    return dataProperties.getProperty("channelId");
  }

  // Tries the v3 block first, then the v2 block, then the fallback reader.
  private static ChannelData readChannel(String apkPath) throws IOException {
    boolean v3 = ChannelDecoder.hasV3Block(apkPath);
    byte[] bytes = null;
    if (v3) {
      bytes = loadBytes(apkPath);
    }
    ChannelData result = null;
    if (bytes != null) {
      result = parseChannel(bytes);
    }
    String ver = "";
    if (result != null) {
      ver = "v3";
    } else {
      boolean v2 = ChannelDecoder.hasV2Block(apkPath);
      if (v2) {
        bytes = loadBytes(apkPath);
      }
      if (bytes != null) {
        result = parseChannel(bytes);
      }
      if (result == null) {
        if (bytes == null) {
          Logger2.info("YSDK Channel", "v3 " + v3 + " , v2 " + v2);
          // The fallback reader runs only when neither block check produced bytes; bytes that were
          // read but failed to parse do not trigger it.
          bytes = ChannelFallbackReader.readBytes(apkPath);
        }
        if (bytes != null) {
          return parseChannel(bytes);
        } else {
          return null;
        }
      } else {
        ver = "v2";
      }
    }

    Logger2.info("YSDK Channel", ver);
    return result;
  }

  private static byte[] loadBytes(String apkPath) throws IOException {
    byte[] bytes = null;
    try {
      bytes = ChannelDecoder.readChannelBytes(apkPath);
    } catch (ChannelFileReader.ChannelException e) {
      Logger2.logException("YSDK Channel", e);
    }
    return bytes;
  }
}
