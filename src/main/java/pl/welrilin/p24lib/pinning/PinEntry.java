/*
 * Holds the three strings exactly as passed; nothing in this class compares the fingerprint with
 * the certificate or checks the host.
 */
package pl.welrilin.p24lib.pinning;

/**
 * Przypięty certyfikat (Base64 DER) hosta wraz z jego odciskiem.
 */
public class PinEntry {

    private final String host;
    private final String certificate;
    private final String fingerprint;

    public PinEntry(String host, String certificate, String fingerprint) {
        this.host = host;
        this.certificate = certificate;
        this.fingerprint = fingerprint;
    }

    public String getHost() {
        return host;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}
