package pl.welrilin.p24lib.pinning;

import android.net.Uri;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import pl.welrilin.p24lib.settings.SdkConfig;
import pl.welrilin.p24lib.util.P24Keys;

/**
 * Sprawdzenie czy dane otrzymane z serwerach zdalnych pochodzą z wybranych certyfikatów.
 */
public class CertificatePinner {

    /**
     * Certyfikaty przypięte.
     */
    private static PinnedCertificates pinnedCertificates;

    /**
     * Lista sprawdzonych wcześniej hostów.
     */
    private static List<String> verifiedHosts = new ArrayList<>();

    /**
     * Ustawia przypięte certyfikaty.
     *
     * @param pins
     *      Certyfikat.
     */
    public static void install(PinEntry[] pins) {
        // When pinning is disabled in SdkConfig, pinnedCertificates stays null. isPinned is then
        // false and every verify call returns true.
        if (SdkConfig.isCertificatePinningEnabled()) {
            pinnedCertificates = PinnedCertificates.create(pins);
        }
    }

    /**
     * Sprawdza czy przypięte certyfikaty zostały poprawnie zapisane statycznie.
     *
     * @return
     *      boolean
     */
    private static boolean isInstalled() {
        return pinnedCertificates != null;
    }

    /**
     * Sprawdza czy zdalny serwer przedstawia przypięty certyfikat.
     *
     * @param uri
     *      Uri
     * @return
     *      boolean
     */
    public static boolean verifyUri(Uri uri) {
        try {
            String host = uri.getHost();

            // Hosts that are not pinned pass without opening a connection.
            if (!isPinned(host)) {
                return true;
            }

            // Only the host of the uri is kept. Path, port and query are dropped, so the check
            // connects to the host root over HTTPS.
            URL url = new URL(
                    P24Keys.HTTPS.toString() + uri.getHost()
            );
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            // getContentType forces the connection and handshake, so getServerCertificates has
            // data. A null content type counts as failure.
            return connection.getContentType() != null && verifyServerCertificates(
                    connection,
                    host
            );
        } catch(Exception ex) {
            // Any exception, including handshake or network failure, yields false.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Sprawdza czy dany host wymaga weryfikacji certyfikatu.
     *
     * @param host
     *      String
     * @return
     *      boolean
     */
    public static boolean isPinned(String host) {
        // True when install ran with pinning enabled and the host is in the pin list; a host
        // verified before is checked again on every connection.
        return isInstalled() && pinnedCertificates.getHosts().contains(host);
    }

    /**
     * Sprawdza czy dwa certyfikaty to jeden i ten sam.
     *
     * @param incomingCertificate
     *      Certificate
     * @param expectedCertificate
     *      Certificate
     * @return boolean
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    private static boolean sameCertificate(X509Certificate incomingCertificate, X509Certificate expectedCertificate) throws NoSuchAlgorithmException, CertificateEncodingException {
        // Both the DER bytes and the fingerprint stored for the expected certificate must match. A
        // pin whose configured fingerprint differs from the computed one never matches.
        byte[] incomingCertificateEncoded = incomingCertificate.getEncoded();
        byte[] expectedCertificateEncoded = expectedCertificate.getEncoded();

        String incomingCertificateFingerprint = CertificateUtils.computeFingerprint(incomingCertificate);
        String expectedCertificateFingerprint = pinnedCertificates.getFingerprint(expectedCertificate);

        return Arrays.equals(incomingCertificateEncoded, expectedCertificateEncoded) && incomingCertificateFingerprint.equals(expectedCertificateFingerprint);
    }

    /**
     * Sprawdza zgodność certyfikatu zdalnego serwera z certyfikatem przypisanym.
     *
     * @param connection
     *      HttpsURLConnection
     * @return boolean
     */
    public static boolean verifyConnection(HttpsURLConnection connection) {
        try {
            String host = connection.getURL().getHost();
            // Unpinned hosts return true without reading server certificates.
            return !isPinned(host) || verifyServerCertificates(
                    connection,
                    host
            );
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Właściwa walidacja certyfikatów.
     *
     * @param connection
     *      HttpsURLConnection
     * @return boolean.
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     * @throws SSLPeerUnverifiedException
     */
    private static boolean verifyServerCertificates(HttpsURLConnection connection, String host) throws NoSuchAlgorithmException, CertificateEncodingException, SSLPeerUnverifiedException {
        // Dozwolone certyfikaty dla hosta.
        for (X509Certificate expectedCertificate: pinnedCertificates.getCertificates(host)) {
            // Certyfikaty przychodzące.
            for (Certificate incomingCertificate: connection.getServerCertificates()) {
                // One incoming certificate anywhere in the chain matching any pinned certificate
                // for the host is enough. The host is then remembered in verifiedHosts.
                if (sameCertificate((X509Certificate) incomingCertificate, expectedCertificate)) {
                    markVerified(host);
                    return true;
                }
            }
        }

        // Reached when the host has no pinned certificates or none of them matched.
        return false;
    }

    /**
     * Adds each host once, so verifiedHosts holds no duplicates.
     */
    private static void markVerified(String host) {
        if (!verifiedHosts.contains(host)) {
            verifiedHosts.add(host);
        }
    }

}
