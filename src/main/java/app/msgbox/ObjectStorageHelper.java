/*
 * Stores any Java-serializable object in a private SharedPreferences file by serializing it with
 * ObjectOutputStream and saving the bytes as an upper-case hex string under the given key.
 * putObject and getObject both fetch the preferences through getPreferences, and both are
 * synchronized on the class so a read never interleaves with a write. getObject reverses the path
 * with hexToBytes and ObjectInputStream and turns every failure into null.
 */
package app.msgbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import log.Logger2;

public class ObjectStorageHelper {
    /**
     * Name of the preferences file that holds every stored key.
     */
    private static String spName = "OBJECT_STORAGE_SP";

    @Nullable
    private static synchronized SharedPreferences getPreferences() {
        // Stays null, after the error is logged, when the context lookup or getSharedPreferences
        // throws; callers treat null as storage being unavailable.
        SharedPreferences prefs = null;

        try {
            prefs = YsdkCore.getInstance().getContext().getSharedPreferences(
                    spName, Context.MODE_PRIVATE);

        } catch (Exception e) {
            Logger2.error("YSDK.ObjectStorageHelper", e.getLocalizedMessage());
        }

        return prefs;
    }

    // Value of an upper-case hex digit in the high nibble position (already multiplied by 16)
    private static Integer highNibble(char c) {
        if (c >= '0' && c <= '9') {
            return (c - '0') * 16;
        } else if (c >= 'A' && c <= 'F') {
            return (c - 'A' + 10) *16;
        }
        return null;
    }

    // Value of an upper-case hex digit in the low nibble position
    private static Integer lowNibble(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return null;
    }

    /**
     * Returns null for a missing key, an empty stored string, unavailable preferences or any
     * decode or deserialization exception, so a caller cannot tell an absent value from a corrupt
     * one.
     */
    public static synchronized Object getObject(String name) {
        try {
            SharedPreferences prefs = getPreferences();
            if (null == prefs) {
                return null;
            }
            if (!prefs.contains(name)) {
                return null;
            }
            String value = prefs.getString(name, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            // An odd-length or non-hex value makes hexToBytes return null; the stream constructor
            // then throws and the catch below turns that into null.
            byte[] bytes = hexToBytes(value);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes two characters per byte. Example: "3f" becomes "3F", then 48 from '3' plus 15 from
     * 'F' gives 63.
     */
    static byte[] hexToBytes(String s) {
        s = s.toUpperCase().trim();
        int len = s.length();
        if (len % 2 != 0) {
            return null;
        }

        byte[] retBytes = new byte[len / 2];

        for (int i = 0; i < len; i++) {
            Integer hNibble = highNibble(s.charAt(i));
            if (null == hNibble) {
                return null;
            }
            // This second increment makes the loop advance two characters per byte. After it i is
            // odd, so i / 2 is the byte index (i = 1 gives 0, i = 3 gives 1).
            i++;
            Integer lNibble = lowNibble(s.charAt(i));
            if (null == lNibble) {
                return null;
            }
            int n = hNibble + lNibble;
            retBytes[i / 2] = (byte)n;
        }
        return retBytes;
    }

    private static String bytesToHex(byte[] bytes) {
        if (null == bytes) {
            return null;
        } else if (0 == bytes.length) {
            return "";
        }

        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte such as -1 to 255, which gives "ff". A
            // single-digit result such as "a" gets a leading 0, so each byte takes exactly two
            // characters, as hexToBytes needs.
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }


    public static synchronized void putObject(String name, Object value) {
        try {
            SharedPreferences prefs = getPreferences();
            if (null == prefs) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);

            String valueStr = bytesToHex(baos.toByteArray());

            editor.putString(name, valueStr);
            // commit writes synchronously. A value that cannot be serialized throws
            // NotSerializableException, an IOException, so it is logged and nothing is stored.
            editor.commit();
        } catch (IOException e) {
            Logger2.error("YSDK.ObjectStorageHelper", e.getLocalizedMessage());
        }
    }
}
