/*
 * Static wrappers over android.util.Base64 with NO_WRAP, so encoded text has no line breaks;
 * malformed input makes decode throw IllegalArgumentException.
 */
package pl.welrilin.p24lib.codec;

import android.util.Base64;

public class Base64Codec {

    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static String encode(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }
}
