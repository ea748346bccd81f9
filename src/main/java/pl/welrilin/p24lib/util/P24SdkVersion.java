/*
 * Returns the fixed SDK version text 1.0.
 */
package pl.welrilin.p24lib.util;

public class P24SdkVersion {

    public static String value() {
        return "1.0";
    }
}
