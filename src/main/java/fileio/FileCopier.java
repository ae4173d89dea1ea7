package fileio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

import log.Logger2;

/**
 * Copies a file through a transform. Mode 2 writes the cipher text of the source
 * (AES/ECB/PKCS5Padding, the 16-byte MD5 of the password as key): the form in which the Hades
 * library takes its file, with the same password.
 */
public class FileCopier {
    private static final int MODE_ENCRYPT = 2;

    /** false when the mode is not known or the copy fails; a failed copy leaves no destination. */
    public boolean transform(int mode, File src, File dst, String password) {
        if (mode != MODE_ENCRYPT) {
            Logger2.warn("YSDK_FILE", "unknown transform mode " + mode);
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new CipherOutputStream(new FileOutputStream(dst), cipher(password))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | GeneralSecurityException e) {
            Logger2.warn("YSDK_FILE", "transform " + src + " failed: " + e);
            dst.delete();
            return false;
        }
    }

    private static Cipher cipher(String password) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
