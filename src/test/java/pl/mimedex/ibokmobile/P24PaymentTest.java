/*
 * Exercises the P24 payment screen and the payment library's transfer screen, with the library
 * pointed at a local gateway server and the app at a local portal server. Before each test,
 * signIn() signs in through the app's Connector and stores the session id that post() later sends
 * as a cookie. A test then registers a token on the gateway and calls buy(), which opens the
 * payment screen and reaches TransferActivity; finish() plays the bank page over HTTP, and
 * status() reads the result. stop() ends both servers after each test.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.api.dto.ServerDto;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.payment_service.P24PaymentActivity;
import pl.welrilin.p24lib.bank.BankConfig;
import pl.welrilin.p24lib.bank.BankConfigStore;
import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.util.P24Utils;
import stubs.gateway.GatewayServer;
import stubs.portal.PortalServer;

/** J17: an invoice paid through the payment SDK (TransferActivity, trnRequest) on the portal and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class P24PaymentTest {

    @Rule
    public final Host host = new Host();
    private PortalServer portal;
    private GatewayServer gateway;
    /**
     * Set by open() or directly by a test; status() and the assertions read it after
     * TransferActivity has returned.
     */
    private P24PaymentActivity pay;

    @Before
    public void signIn() throws Exception {
        portal = PortalServer.start(0);
        gateway = GatewayServer.start(0);
        // Sets the p24lib.gateway property to this gateway's address before any payment screen
        // starts.
        System.setProperty("p24lib.gateway", gateway.url());
        App.USER_SERVER_URL = portal.url();
        new Connector(RuntimeEnvironment.getApplication()).getMethod().signInByPost("jan.kowalski", "Haslo123!");
        host.until(() -> App.getDataFromSharedPreferences(App.SESSION).contains(App.REMEMBERED_SESSION), 5000);
        String remembered = App.getDataFromSharedPreferences(App.SESSION).getString(App.REMEMBERED_SESSION, "");
        App.saveSid(App.SESSION, new Gson().fromJson(remembered, ServerDto.class).getAuthorizationModel().getSid());
    }

    private void open() throws Exception {
        // The amount "25.50" matches the 2550 that the tests register on the gateway, taken as
        // hundredths.
        pay = (P24PaymentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), P24PaymentActivity.class)
                .putExtra("PAY_VALUE", "25.50").putExtra("NO_VALUE", "FV/2026/11/0101").putExtra("ID_RECLIST", "1001-9"));
        // The buy button is enabled only after the screen's start-up has finished, so clicking
        // earlier would do nothing; the trnRequest mode is chosen before each purchase.
        host.until(() -> pay.findViewById(R.id.btnBuy).isEnabled(), 5000);
        pay.findViewById(R.id.radioTransferTrnRequest).performClick();
    }

    private static HttpURLConnection post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the caller can read the Location header the gateway
        // answers with.
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Cookie", App.getSid(App.SESSION));
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return c;
    }

    @After
    public void stop() {
        portal.stop();
        gateway.stop();
    }

    private TransferActivity buy(String token) throws Exception {
        open();
        ((EditText) pay.findViewById(R.id.token)).setText(token);
        pay.findViewById(R.id.btnBuy).performClick();
        // Buying with a token starts the library's TransferActivity; the wait then covers the URL
        // it loads into its WebView.
        TransferActivity transfer = host.untilTop(TransferActivity.class, 5000);
        host.until(() -> shadowOf(transfer.getWebView()).getLastLoadedUrl() != null, 10000);
        return transfer;
    }

    /** Plays the gateway page: loads what the WebView was given, submits its form, and lands where the gateway leads. */
    private String finish(TransferActivity transfer) throws Exception {
        WebView web = transfer.getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is fetched over HTTP as the WebView would load it and must hold the bank form
        // for demobank.
        assertTrue(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next().contains("action=\"/bank/demobank/\""));
        // Submits the bank form; the Location the gateway returns is the address the transfer
        // would land on.
        String back = post(page, "login=jan&password=x&sms=").getHeaderField("Location");
        shadowOf(web).pushEntryToHistory(back);
        // The address is pushed into the WebView's history and reported as a finished page, which
        // is how the library learns the transfer ended.
        web.getWebViewClient().onPageFinished(web, back);
        return status();
    }

    private String status() throws Exception {
        host.untilTop(P24PaymentActivity.class, 5000);
        // One short step lets the result the payment screen received be shown before its status
        // text is read.
        host.step(100);
        return ((TextView) pay.findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void paidTransactionEndsInSuccessAndReturns() throws Exception {
        String token = gateway.register(2550, P24Keys.URL_RETURN.toString());
        TransferActivity transfer = buy(token);
        gateway.markPaid(token);
        assertEquals("Transakcja zakończona z sukcesem", finish(transfer));
        // 7.5 s of main-thread time pass, after which the payment screen has finished by itself.
        host.step(7500);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidTransactionEndsInError() throws Exception {
        // The token is never marked paid, so the same bank steps end in an error.
        assertEquals("Błąd transakcji", finish(buy(gateway.register(2550, P24Keys.URL_RETURN.toString()))));
    }

    @Test
    public void backingOutEndsInCancel() throws Exception {
        buy(gateway.register(2550, P24Keys.URL_RETURN.toString())).onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Transakcja anulowana", status());
    }

    @Test
    public void emptyTokenIsFlagged() throws Exception {
        open();
        pay.findViewById(R.id.btnBuy).performClick();
        host.step(100);
        assertEquals("You have to provide valid transaction token", String.valueOf(((EditText) pay.findViewById(R.id.token)).getError()));
        // With no token the field shows an error and no transfer starts, so the payment screen
        // stays on top.
        assertSame(pay, host.top());
    }

    @Test
    public void bankPackageIsDownloadedAndUnpacked() throws Exception {
        buy(gateway.register(2550, P24Keys.URL_RETURN.toString()));
        // Reaching the transfer screen has downloaded the bank package; its first config must
        // point into the gateway's demobank path and carry the shared script.
        BankConfig bank = BankConfigStore.getInstance().getAllConfigs().get(0);
        assertEquals("demobank", bank.getBankId());
        assertEquals(gateway.url() + "/bank/demobank/", bank.getUrlPrefix());
        assertTrue(BankConfigStore.getInstance().getJsContent("common").contains("function p24SetSmsPassword"));
    }

    @Test
    public void signCoversASessionIdWithPolishLetters() {
        // Fixes the signature of a session id with non-ASCII letters, so any change in how the
        // text is encoded before hashing changes this value.
        assertEquals("f1b486466af8eda1334e35510d5cb6e3", P24Utils.sign("FV/2026/11/0101 zużycie", "1", "2550", "PLN", "crc"));
    }

    @Test
    public void invoiceAlreadyBeingPaidIsRefused() throws Exception {
        // A direct pay call for invoice 1001-9 puts it into payment before the screen opens, so
        // the screen's own check refuses it and keeps the buy button disabled.
        assertEquals(200, post(portal.url() + "api/?method=pay", "idreclist=1001-9").getResponseCode());
        pay = (P24PaymentActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), P24PaymentActivity.class)
                .putExtra("PAY_VALUE", "25.50").putExtra("NO_VALUE", "FV/2026/11/0101").putExtra("ID_RECLIST", "1001-9"));
        host.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
        assertEquals("Brak możliwośći zapłaty ponieważ wybrana faktura jest już w trakcie opłacania.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(pay.findViewById(R.id.btnBuy).isEnabled());
    }
}
