/*
 * Tests GooglePayActivity against the local gateway server over HTTPS, plus the SDK's certificate
 * pinning check. Setup makes every HttpsURLConnection in the JVM trust only the gateway's
 * certificate and restores the previous default afterwards. PaymentsClient.setNextPaymentData
 * decides whether the wallet sheet returns data. pay starts the activity with a registrar that
 * records the wallet token, registers a known or unknown transaction, and can mark it paid before
 * calling back. result waits for the finish and unwraps the GooglePayResult.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pl.welrilin.p24lib.google_pay.GooglePayActivity;
import pl.welrilin.p24lib.google_pay.GooglePayParams;
import pl.welrilin.p24lib.google_pay.GooglePayResult;
import pl.welrilin.p24lib.google_pay.GooglePayTransactionRegistrar;
import pl.welrilin.p24lib.pinning.CertificatePinner;
import pl.welrilin.p24lib.pinning.PinInitializer;
import pl.welrilin.p24lib.settings.SdkConfig;
import pl.welrilin.p24lib.util.P24Keys;
import stubs.gateway.GatewayServer;

/** J30: Google Pay from its start intent on the wallet stand-in and the gateway stand-in's RPC (TLS, trusted here). */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Rule
    public final Host host = new Host();
    /**
     * Tokens handed to the registrar, in call order. The tests expect exactly one, or none when
     * the user does not pay.
     */
    private final List<String> registered = new ArrayList<>();
    private GatewayServer gateway;
    private SSLSocketFactory systemTls;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayServer.start(0);
        // The HTTPS address makes the SDK's RPC go over TLS. rpcOverPlainHttpIsAConnectionError
        // overrides this with the plain address.
        System.setProperty("p24lib.gateway", gateway.httpsUrl());
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty store, so the gateway certificate becomes the only
        // trusted entry.
        trusted.load(null, null);
        trusted.setCertificateEntry("gateway", gateway.certificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The default factory is JVM-wide, so the previous one is kept and restored in stopGateway
        // to keep it from leaking into later tests.
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Cleared so a test that never calls userPays gets no payment data, whatever an earlier
        // test set.
        PaymentsClient.setNextPaymentData(null);
    }

    @After
    public void stopGateway() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        gateway.stop();
    }

    /** The user pays in the sheet; the merchant registers the transaction (paid or not, or hands back a token the gateway never issued). */
    private GooglePayActivity pay(boolean userPays, final boolean paid, final boolean known) throws Exception {
        // The payment data must be set before the activity starts.
        if (userPays) userPays();
        return (GooglePayActivity) host.start(GooglePayActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                GooglePayParams.create(1, 2550, "PLN").setSandbox(true), (token, callback) -> {
                    registered.add(token);
                    // NIEZNANY was never registered with the gateway, which leads to
                    // err_unknown_transaction.
                    String trn = known ? gateway.register(2550, P24Keys.URL_RETURN.toString()) : "NIEZNANY";
                    if (paid) gateway.markPaid(trn);
                    callback.onTransactionRegistered(trn);
                }));
    }

    private static void userPays() throws Exception {
        // The data is Base64 of "gp-token-1". paidTransactionCompletes expects the registrar to
        // receive the decoded "gp-token-1".
        PaymentsClient.setNextPaymentData(new PaymentData(Base64.getEncoder().encodeToString("gp-token-1".getBytes("UTF-8"))));
    }

    private GooglePayResult result(Activity activity) throws Exception {
        // Errors also come back with RESULT_OK; they are carried inside the "result" extra, not in
        // the result code.
        host.until(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (GooglePayResult) shadowOf(activity).getResultIntent().getSerializableExtra("result");
    }

    @Test
    public void paidTransactionCompletes() throws Exception {
        GooglePayActivity activity = pay(true, true, true);
        assertNull(result(activity).getError());
        assertEquals("[gp-token-1]", registered.toString());
    }

    /** The screen turns while the merchant registers the transaction; the recreated screen's payment completes. */
    @Test
    public void paymentAfterTheScreenIsRecreatedCompletes() throws Exception {
        // Callbacks are captured without answering, so registration is still pending when the
        // screen is recreated.
        List<GooglePayTransactionRegistrar.GooglePayTransactionRegistrarCallback> registering = new ArrayList<>();
        userPays();
        ActivityController<GooglePayActivity> screen = Robolectric.buildActivity(GooglePayActivity.class, GooglePayActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                GooglePayParams.create(1, 2550, "PLN").setSandbox(true), (token, callback) -> registering.add(callback))).setup();
        userPays();
        screen.recreate();
        String trn = gateway.register(2550, P24Keys.URL_RETURN.toString());
        gateway.markPaid(trn);
        // The last captured callback is answered with a registered, paid transaction, and the
        // recreated activity must then finish without an error.
        registering.get(registering.size() - 1).onTransactionRegistered(trn);
        assertNull(result(screen.get()).getError());
    }

    @Test
    public void pinnedHostIsCheckedOnEveryConnection() throws Exception {
        // Pins are installed while pinning is enabled and then the flag is turned off.
        // verifyConnection must still compare against the installed pins.
        SdkConfig.setCertificatePinningEnabled(true);
        PinInitializer.installPins();
        SdkConfig.setCertificatePinningEnabled(false);
        Certificate pinned = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(P24Keys.ROOT_SECURE_CERTIFICATE_1.toString())));
        // Same pinned host in both calls: the certificate from ROOT_SECURE_CERTIFICATE_1 passes,
        // and the gateway's own certificate fails.
        assertTrue(CertificatePinner.verifyConnection(presenting(pinned)));
        assertFalse(CertificatePinner.verifyConnection(presenting(gateway.certificate())));
    }

    /** A connection to the pinned host that presents the given certificate. */
    private static HttpsURLConnection presenting(final Certificate certificate) throws Exception {
        // Builds a connection object that never touches the network. Its URL carries the pinned
        // host, and getServerCertificates returns only the given certificate.
        return new HttpsURLConnection(new URL(P24Keys.HTTPS + P24Keys.ROOT_SECURE_CERTIFICATE_HOST.toString())) {
            @Override public Certificate[] getServerCertificates() { return new Certificate[]{certificate}; }
            @Override public Certificate[] getLocalCertificates() { return null; }
            @Override public String getCipherSuite() { return null; }
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
        };
    }

    @Test
    public void unpaidTransactionIsRedirectedToItsPaymentPage() throws Exception {
        GooglePayActivity activity = pay(true, false, true);
        WebView web = activity.getWebView();
        host.until(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        String page = shadowOf(web).getLastLoadedUrl();
        // The WebView must be sent to the gateway's /trnRequest/<token> page. The token is taken
        // after the last slash and marked paid before the form is submitted.
        assertTrue(page, page.startsWith(gateway.url() + "/trnRequest/"));
        gateway.markPaid(page.substring(page.lastIndexOf('/') + 1));
        HttpURLConnection submit = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header can be read. Writing a body makes the
        // request a POST, and reading a header sends it.
        submit.setInstanceFollowRedirects(false);
        submit.setDoOutput(true);
        submit.getOutputStream().write("login=jan".getBytes("UTF-8"));
        String end = submit.getHeaderField("Location");
        // The redirect target is reported to the WebView as a finished page, as a browser would
        // report it.
        shadowOf(web).pushEntryToHistory(end);
        web.getWebViewClient().onPageFinished(web, end);
        assertNull(result(activity).getError());
    }

    @Test
    public void unknownTransactionEndsInTheGatewaysError() throws Exception {
        assertEquals("err_unknown_transaction", result(pay(true, false, false)).getError());
    }

    @Test
    public void withoutPaymentDataTheActivityEndsWithNoPayment() throws Exception {
        // Without payment data, the activity must end with RESULT_CANCELED and never call the
        // registrar.
        GooglePayActivity activity = pay(false, false, true);
        host.until(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(registered.isEmpty());
    }

    @Test
    public void rpcOverPlainHttpIsAConnectionError() throws Exception {
        // Switches the RPC to the gateway's plain HTTP address. The SDK must show a
        // connection-error dialog, and its positive button must close the activity with
        // RESULT_CANCELED.
        System.setProperty("p24lib.gateway", gateway.url());
        GooglePayActivity activity = pay(true, true, true);
        host.until(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Błąd połączenia", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
