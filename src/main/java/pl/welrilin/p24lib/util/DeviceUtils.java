/*
 * Treats the device as an emulator when Build.FINGERPRINT or Build.MODEL contains one of four
 * markers; any single match returns true.
 */
package pl.welrilin.p24lib.util;

import android.os.Build;

public class DeviceUtils {

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
