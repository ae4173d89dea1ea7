/*
 * Fetches a code patch on a background thread into the app's code cache as ysdk_patch.dex, hashing
 * it with MD5 as it streams to disk. The main class name is saved in Prefs only after the hash
 * matches the expected value; a mismatch or any exception deletes the file instead.
 */
package dex;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import log.Logger2;
import util.Prefs;
import util.thread.ThreadManager;

/**
 * Keeps the code patch that the update config names: downloaded, checked against its MD5 and
 * stored with the name of its main class. reset() drops the stored patch.
 */
public class DexLoader {
    private static final String TAG = "YSDK_DEX";
    private static final String KEY_PATCH = "dex_patch_main";

    /**
     * Every download writes this same path, so a new patch overwrites the one before it.
     */
    private static File patchFile() {
        return new File(YsdkCore.getInstance().getContext().getCodeCacheDir(), "ysdk_patch.dex");
    }

    public static void reset() {
        patchFile().delete();
        Prefs.remove(KEY_PATCH);
    }

    /**
     * Returns at once; the download runs through ThreadManager.execute.
     */
    public static void download(final String url, final String md5, final String main) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File file = patchFile();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    // The file is opened only after the connection yields a stream; opening it
                    // truncates any earlier patch.
                    try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            digest.update(buf, 0, n);
                            out.write(buf, 0, n);
                        }
                    }
                    // Signum 1 reads the digest as unsigned, and %032x pads to 32 hex digits, so a
                    // digest whose first byte is 0x0a prints as "0a…", not "a…".
                    String actual = String.format("%032x", new BigInteger(1, digest.digest()));
                    // Either letter case of the expected hash matches; a null md5 counts as a
                    // mismatch.
                    if (!actual.equalsIgnoreCase(md5)) {
                        Logger2.warn(TAG, "patch md5 mismatch: " + actual);
                        file.delete();
                        return;
                    }
                    // Saved only after the check passes, so a bad download never records a main
                    // class.
                    Prefs.put(KEY_PATCH, main);
                    Logger2.info(TAG, "patch stored, main " + main);
                } catch (Exception e) {
                    Logger2.warn(TAG, "patch download failed: " + e.getMessage());
                    file.delete();
                }
            }
        });
    }
}
