/*
 * Process-wide static flag for certificate pinning, off by default; P24BaseActivity reads it in
 * onCreate.
 */
package pl.welrilin.p24lib.settings;

public class SdkConfig {

    private static boolean certificatePinningEnabled;

    public static boolean isCertificatePinningEnabled() {
        return certificatePinningEnabled;
    }

    public static void setCertificatePinningEnabled(boolean enabled) {
        certificatePinningEnabled = enabled;
    }
}
