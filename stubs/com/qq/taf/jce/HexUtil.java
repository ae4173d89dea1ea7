/*
 * Stand-in for the serialization library's hex helper; it hands on to java.util.HexFormat.
 */
package com.qq.taf.jce;

import java.util.HexFormat;

public class HexUtil {
    public static byte[] hexStr2Bytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
