/*
 * Parses pin entries into lookup tables for CertificatePinner: the distinct hosts, the
 * certificates allowed per host and the expected fingerprint per certificate. All three are filled
 * in one pass in the constructor and not changed afterwards by this class.
 */
package pl.welrilin.p24lib.pinning;

import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.welrilin.p24lib.util.P24Keys;

public class PinnedCertificates {

    /**
     * Oczekiwane hosty.
     */
    private List<String> hosts = new ArrayList<>();

    /**
     * Odciski oczekiwanych certyfikatów. Używane do porównania z certyfikatem, który przyszedł z serwera.
     */
    private Map<X509Certificate, String> fingerprints = new HashMap<>();

    /**
     * Oczekiwane certyfikaty dla danego hosta.
     */
    private Map<String, List<X509Certificate>> certificatesByHost = new HashMap<>();

    private PinnedCertificates(PinEntry[] pins) {
        try {
            // One factory of the type named by P24Keys.X509 parses every pin.
            CertificateFactory cf = CertificateFactory.getInstance(P24Keys.X509.toString());

            for(PinEntry pin: pins) {
                String host = pin.getHost();
                X509Certificate certificate = CertificateUtils.parseCertificate(
                        cf,
                        pin.getCertificate()
                );

                storeFingerprint(pin, certificate);
                addCertificate(host, certificate);
                addHost(host);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            // Any failure, such as bad Base64 or an unparsable certificate, aborts the whole set,
            // so no object with only part of the pins is ever returned.
            throw  new IllegalStateException(ex);
        }
    }

    /**
     * Zapisuje dozwolone certyfikaty.
     *
     * @param pins
     *      Dozwolone certyfikaty.
     */
    public static PinnedCertificates create(PinEntry[] pins) {
        return new PinnedCertificates(pins);
    }

    private void addCertificate(String host, X509Certificate certificate) {
        // A host's certificates keep the order of the pins array.
        if (certificatesByHost.containsKey(host)) {
            certificatesByHost.get(host).add(certificate);
        } else {
            List<X509Certificate> certificateList = new ArrayList<>();

            certificateList.add(certificate);
            certificatesByHost.put(host, certificateList);
        }
    }

    private void storeFingerprint(PinEntry pin, X509Certificate certificate) {
        fingerprints.put(
                certificate,
                pin.getFingerprint()
        );
    }

    private void addHost(String host) {
        // Each host is kept once, in order of first appearance.
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
    }

    /**
     * Zwraca odcisk certyfikatu (fingerprint).
     *
     * @param certificate
     *      Certyfikat.
     * @return
     *      String
     */
    public String getFingerprint(X509Certificate certificate) {
        return fingerprints.get(certificate);
    }

    /**
     * Lista hostów.
     *
     * @return
     *      List<String>
     */
    public List<String> getHosts() {
        // Returns the live list, not a copy.
        return hosts;
    }

    /**
     * Lista dozwolonych certyfikatów dla danego hosta.
     *
     * @param host
     *      String
     * @return
     *      List<X509Certificate>
     */
    public List<X509Certificate> getCertificates(String host) {
        List<X509Certificate> certs = certificatesByHost.get(host);
        // An unknown host gets an empty list, so a caller's loop over it runs zero times instead
        // of failing on null.
        return certs == null ? new ArrayList<X509Certificate>() : certs;
    }
}
