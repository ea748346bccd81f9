/*
 * Helpers for certificate pinning. computeFingerprint hashes a certificate's encoded bytes with
 * the digest named by P24Keys.ALGORITHM_1, formats each byte with P24Keys.FORMAT_1 and puts colons
 * between them. parseCertificate turns a Base64 string into an X509Certificate. PinnedCertificates
 * parses its pins with the latter, and CertificatePinner compares fingerprints made by the former.
 */
package pl.welrilin.p24lib.pinning;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import pl.welrilin.p24lib.util.P24Keys;

class CertificateUtils {

    static String computeFingerprint(Certificate certificate) throws NoSuchAlgorithmException,
            CertificateEncodingException {
        MessageDigest digest = MessageDigest.getInstance(
                P24Keys.ALGORITHM_1.toString()
        );
        byte[] bytes = digest.digest(certificate.getEncoded());
        // Capacity for two characters per byte plus one colon between bytes, e.g. a 3-byte digest
        // gives 6 + 2 = 8.
        int fingerprintLength = bytes.length * 2 + bytes.length - 1;

        StringBuilder builder = new StringBuilder(fingerprintLength);

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] & 0xff);
            builder.append(
                    String.format(P24Keys.FORMAT_1.toString(), bytes[i])
            );

            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }

        return builder.toString();
    }

    static X509Certificate parseCertificate(CertificateFactory cf, String base64) throws CertificateException {
        // NO_WRAP: the input is read as one line without line breaks.
        byte[] encoded = Base64.decode(base64, Base64.NO_WRAP);

        return (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(encoded)
        );
    }
}
