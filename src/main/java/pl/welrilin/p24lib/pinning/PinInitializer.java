/*
 * Holds the built-in pin list and hands it to CertificatePinner at most once per class load. The
 * list has six entries, three certificates for each of two hosts, each with its expected
 * fingerprint; PinnedCertificates keeps them grouped by host in this order.
 */
package pl.welrilin.p24lib.pinning;

import pl.welrilin.p24lib.util.P24Keys;

public class PinInitializer {

    /**
     * Set after the first completed installPins call even when SdkConfig disables pinning and
     * install stores nothing, so a later call installs nothing either.
     */
    private static boolean initialized;

    private static final PinEntry[] pins = {
            new PinEntry(
                    P24Keys.ROOT_SECURE_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_3.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_FINGERPRINT_3.toString()
            ),
            new PinEntry(
                    P24Keys.ROOT_SECURE_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_2.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_FINGERPRINT_2.toString()
            ),
            new PinEntry(
                    P24Keys.ROOT_SECURE_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_1.toString(),
                    P24Keys.ROOT_SECURE_CERTIFICATE_FINGERPRINT_1.toString()
            ),
            new PinEntry(
                    P24Keys.ROOT_SSL_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_3.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_FINGERPRINT_3.toString()
            ),
            new PinEntry(
                    P24Keys.ROOT_SSL_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_2.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_FINGERPRINT_2.toString()
            ),
            new PinEntry(
                    P24Keys.ROOT_SSL_CERTIFICATE_HOST.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_1.toString(),
                    P24Keys.ROOT_SSL_CERTIFICATE_FINGERPRINT_1.toString()
            )
    };

    /**
     * Inicjowanie certyfikatów.
     */
    public static void installPins() {
        if (!initialized) {
            // If any pin fails to parse, PinnedCertificates throws IllegalStateException before
            // the flag is set, so the next call tries again.
            CertificatePinner.install(pins);
            initialized = true;
        }
    }
}
