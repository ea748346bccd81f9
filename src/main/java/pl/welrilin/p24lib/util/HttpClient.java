/*
 * Sends form parameters as an HTTPS POST and checks the connection with CertificatePinner before
 * handing it back; readBody then reads the whole response and decodes it as UTF-8.
 */
package pl.welrilin.p24lib.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import pl.welrilin.p24lib.pinning.CertificatePinner;
import pl.welrilin.p24lib.support.IoUtils;

public class HttpClient {

    /**
     * Wysyła parametry jako formularz (POST); przypięty host musi przedstawić przypięty certyfikat.
     */
    public static HttpsURLConnection connect(String url, Map<String, String> params) throws IOException {
        // A URL that is not https gives a plain HttpURLConnection, and this cast then throws
        // ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Opening the output stream connects, so the handshake is over before verifyConnection
        // looks at the peer.
        OutputStream output = connection.getOutputStream();
        output.write(P24Utils.toQueryString(params).getBytes("UTF-8"));
        output.close();
        // A failed check throws SSLPeerUnverifiedException carrying the URL, and the connection is
        // not returned.
        if (!CertificatePinner.verifyConnection(connection)) {
            throw new SSLPeerUnverifiedException(url);
        }
        return connection;
    }

    public static String readBody(HttpsURLConnection connection) throws IOException {
        return new String(IoUtils.readBytes(connection.getInputStream()), "UTF-8");
    }
}
