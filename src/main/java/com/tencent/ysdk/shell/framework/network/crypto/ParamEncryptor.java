package com.tencent.ysdk.shell.framework.network.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "sf" request parameter: AES/ECB/PKCS5Padding with the 16-byte MD5 of the key
 * text as AES key, written as lower-case hex so it can stand in a query string unencoded.
 */
public class ParamEncryptor {
    private static final ParamEncryptor instance = new ParamEncryptor();

    private ParamEncryptor() {
    }

    public static ParamEncryptor getInstance() {
        return instance;
    }

    public String encrypt(String key, String value) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : encrypted) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
